// Stand-in for Cloud Firestore's Query: equality filters, ordering, a start cursor and a limit,
// run over one collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final Long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<>(), new ArrayList<>(), null, null);
    }

    private Query(FirebaseFirestore firestore, String path, List<Object[]> filters, List<Object[]> orders,
                  Long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[] {field, DocumentStore.normalize(value)});
        return new Query(firestore, path, more, orders, limit, startAfter);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[] {field, direction});
        return new Query(firestore, path, filters, more, limit, startAfter);
    }

    /**
     * No check on the value here: limit(0) gives an empty result when run and a negative limit
     * throws IndexOutOfBoundsException when run, while Firestore's limit rejects any limit that is
     * not positive with IllegalArgumentException.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filters, orders, limit, startAfter);
    }

    /**
     * Any snapshot is taken here, even one of a missing document, which Firestore's startAfter
     * rejects with IllegalArgumentException.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, path, filters, orders, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<QuerySnapshot> get(Source source) {
        return DocumentReference.read(source, () -> new QuerySnapshot(run()));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.store.listen(this, listener);
    }

    /**
     * Documents missing an ordered field are left out, as Firestore does; ties are broken by
     * document id in the direction of the last ordering.
     */
    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : firestore.store.children(path)) {
            boolean matches = true;
            for (Object[] filter : filters) {
                matches &= document.has((String) filter[0]) && DocumentStore.valuesEqual(document.get((String) filter[0]), filter[1]);
            }
            for (Object[] order : orders) matches &= document.has((String) order[0]);
            if (matches) result.add(document);
        }
        Comparator<DocumentSnapshot> comparator = comparator();
        result.sort(comparator);
        if (startAfter != null) result.removeIf(document -> comparator.compare(document, startAfter) <= 0);
        if (limit != null && result.size() > limit) return new ArrayList<>(result.subList(0, limit.intValue()));
        return result;
    }

    private Comparator<DocumentSnapshot> comparator() {
        return (a, b) -> {
            Direction last = Direction.ASCENDING;
            for (Object[] order : orders) {
                last = (Direction) order[1];
                int result = DocumentStore.compare(a.get((String) order[0]), b.get((String) order[0]));
                if (result != 0) return last == Direction.ASCENDING ? result : -result;
            }
            int result = a.getId().compareTo(b.getId());
            return last == Direction.ASCENDING ? result : -result;
        };
    }
}
