// Stand-in for Cloud Firestore's DocumentSnapshot: one document's data as read from the store.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.util.Map;

public class DocumentSnapshot {
    final String path;
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return DocumentStore.copy(data);
    }

    /** A field by name, or a nested field by a dotted path. */
    public Object get(String field) {
        Object value = data;
        // A malformed path such as "a..b" just finds nothing, and a trailing dot is dropped by
        // split, whereas Firestore throws IllegalArgumentException for such paths.
        for (String segment : field.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(segment);
        }
        return DocumentStore.normalize(value);
    }

    boolean has(String field) {
        Object value = data;
        for (String segment : field.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(segment)) return false;
            value = ((Map<?, ?>) value).get(segment);
        }
        return true;
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number value = typed(field, Number.class);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return typed(field, Boolean.class);
    }

    public Timestamp getTimestamp(String field) {
        return typed(field, Timestamp.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }
}
