// Stand-in for Cloud Firestore (com.google.firebase.firestore): the error a failed Task carries,
// e.g. an update of a missing document ("No document at ... to update").
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
