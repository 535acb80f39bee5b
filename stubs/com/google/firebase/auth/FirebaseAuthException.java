// Stand-in for Firebase Auth's FirebaseAuthException (com.google.firebase:firebase-auth): why the in-memory
// FirebaseAuth stand-in refused a request (the sign-in service can't be reached here).
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
