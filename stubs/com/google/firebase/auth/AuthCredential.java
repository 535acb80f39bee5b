// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth): a provider id and the token
// the Google / Facebook stand-ins handed out (the sign-in services can't be reached here).
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
