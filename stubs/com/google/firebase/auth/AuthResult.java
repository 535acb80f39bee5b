// Stand-in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth): the outcome of a sign-in with the
// in-memory FirebaseAuth stand-in (the sign-in service can't be reached here).
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
