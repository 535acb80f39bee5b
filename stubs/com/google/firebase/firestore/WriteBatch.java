// Stand-in for Cloud Firestore (com.google.firebase.firestore): writes collected and applied
// together at commit(), all or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    /** One write; fields are already encoded (plain values and FieldValues), null for a delete. */
    static class Write {
        final String path;
        final boolean update;
        final Map<String, Object> fields;

        Write(String path, boolean update, Map<String, Object> fields) {
            this.path = path;
            this.update = update;
            this.fields = fields;
        }
    }

    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference document, Object data) {
        Object fields = BeanMapper.encode(data, firestore.writeTime());
        if (!(fields instanceof Map)) {
            throw new IllegalArgumentException("set() takes a Map or a JavaBean");
        }
        writes.add(new Write(document.path, false, (Map<String, Object>) fields));
        return this;
    }

    public WriteBatch update(DocumentReference document, String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("update() takes fields and values in pairs");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(document, data);
    }

    /**
     * This is package-private here; the library's update(DocumentReference, Map) is public.
     */
    WriteBatch update(DocumentReference document, Map<String, Object> data) {
        writes.add(new Write(document.path, true, (Map<String, Object>) BeanMapper.encode(data, firestore.writeTime())));
        return this;
    }

    public WriteBatch delete(DocumentReference document) {
        writes.add(new Write(document.path, false, null));
        return this;
    }

    /**
     * The library's WriteBatch throws IllegalStateException on any use after commit(); this one
     * can be committed again and applies the same writes again.
     */
    public Task<Void> commit() {
        return firestore.commit(writes);
    }
}
