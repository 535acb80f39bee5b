// Stand-in for Cloud Firestore (com.google.firebase.firestore): one document's fields as read at
// one moment; data is null when the document does not exist.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public String getString(String field) {
        Object value = data == null ? null : data.get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    /** Maps the fields onto a new T (see BeanMapper); null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : valueType.cast(BeanMapper.decode(data, valueType, ""));
    }
}
