// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth): wraps the id token of the
// Google Sign-In stand-in (the sign-in services can't be reached here).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
