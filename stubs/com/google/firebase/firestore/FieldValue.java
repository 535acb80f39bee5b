// Stand-in for Cloud Firestore (com.google.firebase.firestore): a write-time transform. Only
// increment exists; it adds to the stored number (a missing or non-number field counts as 0).
package com.google.firebase.firestore;

public class FieldValue {

    final Number increment;

    private FieldValue(Number increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long by) {
        return new FieldValue(by);
    }

    /** The field's new value when this transform is applied to its old value. */
    Object applyTo(Object old) {
        if (!(old instanceof Number)) {
            return increment;
        }
        if (old instanceof Long && increment instanceof Long) {
            return (Long) old + (Long) increment;
        }
        return ((Number) old).doubleValue() + increment.doubleValue();
    }
}
