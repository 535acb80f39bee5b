// Stand-in for Cloud Firestore (com.google.firebase.firestore): how one document of a query
// result changed since the listener's previous snapshot.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the library's DocumentChange, this one offers no getOldIndex() or getNewIndex().
 */
public class DocumentChange {

    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final QueryDocumentSnapshot document;

    private DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    /** Removed documents first, then added, then modified ones, each in result order. */
    static List<DocumentChange> between(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> old = new HashMap<>();
        for (QueryDocumentSnapshot document : before) {
            old.put(document.getId(), document);
        }
        Set<String> now = new HashSet<>();
        for (QueryDocumentSnapshot document : after) {
            now.add(document.getId());
        }
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : before) {
            if (!now.contains(document.getId())) {
                changes.add(new DocumentChange(Type.REMOVED, document));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            if (!old.containsKey(document.getId())) {
                changes.add(new DocumentChange(Type.ADDED, document));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            QueryDocumentSnapshot previous = old.get(document.getId());
            if (previous != null && !previous.data.equals(document.data)) {
                changes.add(new DocumentChange(Type.MODIFIED, document));
            }
        }
        return changes;
    }
}
