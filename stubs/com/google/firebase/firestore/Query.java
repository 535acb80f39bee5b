// Stand-in for Cloud Firestore (com.google.firebase.firestore): a query over one collection,
// evaluated against the in-memory documents: equality filters, ordering by one or more fields
// (documents lacking an ordered field are left out, as the service does), a startAfter cursor and
// a limit. With no orderBy the documents come in id order.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    /** A whereEqualTo (value) or an orderBy (descending) on one field. */
    private static class Clause {
        final String field;
        final Object value;
        final boolean descending;

        Clause(String field, Object value, boolean descending) {
            this.field = field;
            this.value = value;
            this.descending = descending;
        }
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Clause> filters;
    private final List<Clause> orders;
    private final DocumentSnapshot cursor;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<Clause>(), new ArrayList<Clause>(), null, -1);
    }

    private Query(FirebaseFirestore firestore, String path, List<Clause> filters, List<Clause> orders,
                  DocumentSnapshot cursor, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.cursor = cursor;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Clause> more = new ArrayList<>(filters);
        more.add(new Clause(field, BeanMapper.encode(value, null), false));
        return new Query(firestore, path, more, orders, cursor, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Clause> more = new ArrayList<>(orders);
        more.add(new Clause(field, null, direction == Direction.DESCENDING));
        return new Query(firestore, path, filters, more, cursor, limit);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("startAfter() needs a document that exists");
        }
        for (Clause order : orders) {
            if (!snapshot.data.containsKey(order.field)) {
                throw new IllegalArgumentException("startAfter() needs a document holding '" + order.field + "'");
            }
        }
        return new Query(firestore, path, filters, orders, snapshot, limit);
    }

    /**
     * Any value is accepted here: 0 gives an empty result and a negative one means no limit,
     * whereas the library throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filters, orders, cursor, limit);
    }

    public Task<QuerySnapshot> get() {
        if (firestore.refused.test(path)) {
            return firestore.unreachable(path);
        }
        List<QueryDocumentSnapshot> documents = run();
        return firestore.complete(new QuerySnapshot(documents,
                DocumentChange.between(new ArrayList<QueryDocumentSnapshot>(), documents)), null);
    }

    /** Fires now (posted) and after every write that changes the result, until the activity is destroyed. */
    public void addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        // This stub returns nothing, so the listener can only end when the activity is destroyed;
        // the library's method returns a ListenerRegistration that can remove it.
        firestore.watch(activity, null, this, listener);
    }

    /** The matching documents of this collection, ordered, after the cursor, limited. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String documentPath = entry.getKey();
            boolean inCollection = documentPath.startsWith(path + "/")
                    && documentPath.indexOf('/', path.length() + 1) < 0;
            if (inCollection && matches(entry.getValue())) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(firestore, documentPath), entry.getValue()));
            }
        }
        Collections.sort(result, this::compare);
        if (cursor != null) {
            result.removeIf(document -> compare(document, cursor) <= 0);
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return result;
    }

    private boolean matches(Map<String, Object> data) {
        for (Clause filter : filters) {
            if (!data.containsKey(filter.field) || !sameValue(data.get(filter.field), filter.value)) {
                return false;
            }
        }
        for (Clause order : orders) {
            if (!data.containsKey(order.field)) {
                return false;
            }
        }
        return true;
    }

    /** Order by each orderBy field in turn, then by document id in the last field's direction. */
    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        boolean descending = false;
        for (Clause order : orders) {
            int c = compareValues(a.data.get(order.field), b.data.get(order.field));
            if (c != 0) {
                return order.descending ? -c : c;
            }
            descending = order.descending;
        }
        int c = a.getId().compareTo(b.getId());
        return descending ? -c : c;
    }

    /** Equal values; numbers compare by value whatever their boxed type. */
    private static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Values of different kinds order null < boolean < number < date < string < others. */
    private static int compareValues(Object a, Object b) {
        int kind = kind(a);
        if (kind != kind(b)) {
            return Integer.compare(kind, kind(b));
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            // Double.compare puts NaN above every number, whereas the service orders NaN before
            // all other numbers.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        // Values of kind 5, such as lists and maps, all tie here, whereas the service orders them
        // by type and then by content.
        return 0;
    }

    private static int kind(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof Date) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
