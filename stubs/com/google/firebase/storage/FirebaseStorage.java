// Stand-in for Firebase Storage (com.google.firebase.storage): the app only takes the root
// reference and never uploads, so nothing more is here.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final StorageReference root = new StorageReference();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return root;
    }
}
