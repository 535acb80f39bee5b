// Stand-in for Cloud Firestore (com.google.firebase.firestore): one document by path
// ("Users/{uid}"); each write is a one-write batch.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        if (path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")
                || path.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference: " + path);
        }
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        if (firestore.refused.test(path)) {
            return firestore.unreachable(path);
        }
        return firestore.complete(new DocumentSnapshot(this, firestore.documents.get(path)), null);
    }

    /** Replaces the document with a bean's properties or a Map's entries. */
    public Task<Void> set(Object data) {
        return firestore.batch().set(this, data).commit();
    }

    /** Changes the given fields; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return firestore.batch().update(this, data).commit();
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return firestore.batch().update(this, field, value, moreFieldsAndValues).commit();
    }

    public Task<Void> delete() {
        return firestore.batch().delete(this).commit();
    }

    /** Fires now (posted) and after every write that changes the document, until the activity is destroyed. */
    public void addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        firestore.watch(activity, this, null, listener);
    }
}
