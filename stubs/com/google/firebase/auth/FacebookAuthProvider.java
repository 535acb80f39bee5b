// Stand-in for Firebase Auth's FacebookAuthProvider (com.google.firebase:firebase-auth): wraps the access token of
// the Facebook Login stand-in (the sign-in services can't be reached here).
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
