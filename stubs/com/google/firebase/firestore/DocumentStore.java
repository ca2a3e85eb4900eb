// Stand-in for the Cloud Firestore server: the in-memory documents that every FirebaseFirestore
// of this process reads and writes, the value rules and ordering of Firestore, and the snapshot
// listeners that fire when a commit changes what their query returns.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class DocumentStore {
    static final DocumentStore INSTANCE = new DocumentStore();

    /** A change to one document: the new data from the current data (null data means absent). */
    interface Write {
        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    private static final class Listener {
        final Query query;
        final EventListener<QuerySnapshot> callback;
        List<DocumentSnapshot> last;

        Listener(Query query, EventListener<QuerySnapshot> callback) {
            this.query = query;
            this.callback = callback;
        }
    }

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Callbacks run on this single background thread, whereas Firestore on Android calls snapshot
     * listeners on the main thread unless it is given an executor.
     */
    private final ExecutorService events = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "firestore-events");
        thread.setDaemon(true);
        return thread;
    });

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(path, copy(documents.get(path)));
    }

    synchronized List<DocumentSnapshot> children(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            int slash = path.lastIndexOf('/');
            if (slash > 0 && path.substring(0, slash).equals(collectionPath)) {
                result.add(new DocumentSnapshot(path, copy(entry.getValue())));
            }
        }
        return result;
    }

    /** Applies all writes or none: a failing write leaves every document as it was. */
    synchronized void commit(List<String> paths, List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            Map<String, Object> current = staged.containsKey(path) ? staged.get(path) : documents.get(path);
            staged.put(path, writes.get(i).apply(current == null ? null : copy(current)));
        }
        for (Map.Entry<String, Map<String, Object>> entry : staged.entrySet()) {
            if (entry.getValue() == null) documents.remove(entry.getKey());
            else documents.put(entry.getKey(), entry.getValue());
        }
        for (Listener listener : listeners) deliver(listener, false);
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> callback) {
        Listener listener = new Listener(query, callback);
        listeners.add(listener);
        deliver(listener, true);
        return () -> listeners.remove(listener);
    }

    /** Runs the listener's query and hands the result on when it differs from the last one. */
    private void deliver(Listener listener, boolean first) {
        List<DocumentSnapshot> result = listener.query.run();
        if (!first && sameDocuments(result, listener.last)) return;
        listener.last = result;
        QuerySnapshot snapshot = new QuerySnapshot(result);
        events.execute(() -> {
            if (listeners.contains(listener)) listener.callback.onEvent(snapshot, null);
        });
    }

    private static boolean sameDocuments(List<DocumentSnapshot> a, List<DocumentSnapshot> b) {
        if (b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).path.equals(b.get(i).path) || !Objects.equals(a.get(i).data, b.get(i).data)) return false;
        }
        return true;
    }

    /** Firestore's stored form of a value written by the app; FieldValue sentinels are resolved. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
            || value instanceof Double || value instanceof Timestamp) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Date) return new Timestamp((Date) value);
        // Every FieldValue becomes the current time in this stub, whereas Firestore applies each
        // sentinel by its kind, such as increment, arrayUnion or delete.
        if (value instanceof FieldValue) return Timestamp.now();
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Could not serialize object. Map keys must be Strings");
                }
                result.put((String) entry.getKey(), normalize(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Collection) {
            List<Object> result = new ArrayList<>();
            for (Object item : (Collection<?>) value) result.add(normalize(item));
            return result;
        }
        // Custom objects, GeoPoint, Blob and DocumentReference values end up here, though
        // Firestore stores them.
        throw new IllegalArgumentException("Could not serialize object. Unsupported type: " + value.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Object data) {
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Could not serialize object. Only maps are supported here");
        }
        return (Map<String, Object>) normalize(data);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        return data == null ? null : (Map<String, Object>) normalize(data);
    }

    /** SetOptions.merge: fields of nested maps are merged too, other fields are replaced. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> changes) {
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            Object existing = target.get(entry.getKey());
            if (existing instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) existing, (Map<String, Object>) entry.getValue());
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    /** Firestore's order: null, booleans, numbers, timestamps, strings, arrays, maps. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null) return rank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        // Double.compare ranks NaN above every number, whereas Firestore sorts NaN before all
        // other numbers.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        // Compares UTF-16 code units, which can give a different order from Firestore's UTF-8 byte
        // order for characters outside the Basic Multilingual Plane.
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof List) {
            List<Object> left = (List<Object>) a;
            List<Object> right = (List<Object>) b;
            for (int i = 0; i < Math.min(left.size(), right.size()); i++) {
                int item = compare(left.get(i), right.get(i));
                if (item != 0) return item;
            }
            return Integer.compare(left.size(), right.size());
        }
        // Any two maps compare as equal here, whereas Firestore orders maps by their keys and
        // values in turn.
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }
}
