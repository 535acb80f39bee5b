// Stand-in for Firebase Storage (com.google.firebase.storage): a location in the bucket (only the
// root is ever taken; the app calls nothing on it).
package com.google.firebase.storage;

public class StorageReference {

    StorageReference() {
    }
}
