// Stand-in for Cloud Firestore (com.google.firebase.firestore): the entry point and a small
// in-memory document database, one per process. Writes apply at once; Task results and snapshot
// events are posted to the main looper, as the service delivers them.
package com.google.firebase.firestore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** A snapshot listener on one document (document set) or on a query, with the result it last saw. */
    private static class Watch {
        Activity activity;
        DocumentReference document;
        Query query;
        EventListener<Object> listener;
        Object last;
    }

    /** Document path ("Users/u1/Notifications/n1") to its fields. */
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private long lastWriteTime;
    /** Stand-in only, set by a run: the paths whose reads and writes fail, as when the service can't be reached. */
    Predicate<String> refused = path -> false;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Empties all data and drops every snapshot listener. */
    public Task<Void> clearPersistence() {
        documents.clear();
        watches.clear();
        return complete(null, null);
    }

    /**
     * The time stamped into @ServerTimestamp properties: now, but always later than the previous
     * write, as the service's fine-grained timestamps are, so ordering by it follows write order.
     */
    Date writeTime() {
        lastWriteTime = Math.max(System.currentTimeMillis(), lastWriteTime + 1);
        return new Date(lastWriteTime);
    }

    /** Applies the writes all or none (an update of a missing document fails the whole commit). */
    Task<Void> commit(List<WriteBatch.Write> writes) {
        Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
        for (WriteBatch.Write write : writes) {
            if (refused.test(write.path)) {
                return unreachable(write.path);
            }
            Map<String, Object> old = changed.containsKey(write.path) ? changed.get(write.path) : documents.get(write.path);
            if (write.fields == null) {
                changed.put(write.path, null);
                continue;
            }
            if (write.update && old == null) {
                return complete(null, new FirebaseFirestoreException("No document at " + write.path + " to update"));
            }
            Map<String, Object> fields = write.update ? new HashMap<>(old) : new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : write.fields.entrySet()) {
                Object value = entry.getValue();
                fields.put(entry.getKey(), value instanceof FieldValue
                        ? ((FieldValue) value).applyTo(fields.get(entry.getKey())) : value);
            }
            changed.put(write.path, fields);
        }
        for (Map.Entry<String, Map<String, Object>> entry : changed.entrySet()) {
            if (entry.getValue() == null) {
                documents.remove(entry.getKey());
            } else {
                documents.put(entry.getKey(), entry.getValue());
            }
        }
        for (Watch watch : new ArrayList<>(watches)) {
            if (watch.activity != null && watch.activity.isDestroyed()) {
                watches.remove(watch);
            } else {
                refresh(watch, false);
            }
        }
        return complete(null, null);
    }

    @SuppressWarnings("unchecked")
    void watch(Activity activity, DocumentReference document, Query query, EventListener<?> listener) {
        Watch watch = new Watch();
        watch.activity = activity;
        watch.document = document;
        watch.query = query;
        watch.listener = (EventListener<Object>) listener;
        watches.add(watch);
        refresh(watch, true);
    }

    /** Posts a snapshot to the listener if this is its first one or its result changed. */
    @SuppressWarnings("unchecked")
    private void refresh(final Watch watch, boolean first) {
        final Object snapshot;
        if (watch.document != null) {
            Map<String, Object> data = documents.get(watch.document.path);
            if (!first && Objects.equals(data, watch.last)) {
                return;
            }
            watch.last = data;
            snapshot = new DocumentSnapshot(watch.document, data);
        } else {
            List<QueryDocumentSnapshot> result = watch.query.run();
            List<DocumentChange> changes = DocumentChange.between(
                    first ? new ArrayList<QueryDocumentSnapshot>() : (List<QueryDocumentSnapshot>) watch.last, result);
            if (!first && changes.isEmpty()) {
                return;
            }
            watch.last = result;
            snapshot = new QuerySnapshot(result, changes);
        }
        post(() -> {
            if (watches.contains(watch) && (watch.activity == null || !watch.activity.isDestroyed())) {
                watch.listener.onEvent(snapshot, null);
            }
        });
    }

    /** A Task that fails as a read or write of the path does when the service can't be reached. */
    <T> Task<T> unreachable(String path) {
        return complete(null, new FirebaseFirestoreException("Could not reach the service for " + path));
    }

    /** A Task that completes on the main looper with the result, or fails with the error. */
    <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) {
                source.setResult(result);
            } else {
                source.setException(error);
            }
        });
        return source.getTask();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
