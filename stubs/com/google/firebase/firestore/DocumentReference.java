// Stand-in for Cloud Firestore's DocumentReference: a document path in the in-memory store.
// A read asked with Source.SERVER (here and in Query.get) fails with UNAVAILABLE while Android's
// ConnectivityManager gives the device no network, as Firestore does; other sources read the store.
package com.google.firebase.firestore;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** The store is the server and this process's cache at once: every source reads it, the server only online. */
    public Task<DocumentSnapshot> get(Source source) {
        return read(source, () -> firestore.store.read(path));
    }

    static <T> Task<T> read(Source source, Supplier<T> read) {
        if (source == Source.SERVER) {
            ConnectivityManager manager = FirebaseApp.getInstance().getApplicationContext().getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return Tasks.forException(new FirebaseFirestoreException(
                    "UNAVAILABLE: The device is offline.", FirebaseFirestoreException.Code.UNAVAILABLE));
            }
        }
        return Tasks.forResult(read.get());
    }

    public Task<Void> set(Object data) {
        return write(setWrite(data, false));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(setWrite(data, options.merge));
    }

    public Task<Void> update(Map<String, Object> data) {
        return write(updateWrite(path, data));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(fields(field, value, moreFieldsAndValues));
    }

    public Task<Void> delete() {
        return write(current -> null);
    }

    /**
     * Completes at once even with no network, unlike Firestore, whose write task waits until the
     * server acknowledges the write.
     */
    private Task<Void> write(DocumentStore.Write write) {
        try {
            firestore.store.commit(Collections.singletonList(path), Collections.singletonList(write));
            return Tasks.forResult(null);
        } catch (Exception error) {
            return Tasks.forException(error);
        }
    }

    static DocumentStore.Write setWrite(Object data, boolean merge) {
        // Only maps are accepted in this stub, whereas Firestore also serializes custom objects.
        Map<String, Object> values = DocumentStore.data(data);
        return current -> {
            if (!merge || current == null) return values;
            DocumentStore.merge(current, values);
            return current;
        };
    }

    /** An update fails with NOT_FOUND when the document does not exist. */
    static DocumentStore.Write updateWrite(String path, Map<String, Object> data) {
        Map<String, Object> values = DocumentStore.data(data);
        return current -> {
            if (current == null) {
                throw new FirebaseFirestoreException(
                    "NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
            }
            // Each key becomes a top-level field, so a dotted key such as "a.b" makes a field with
            // that name, whereas Firestore's update reads the dots as a path into nested maps.
            current.putAll(values);
            return current;
        };
    }

    static Map<String, Object> fields(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(): there must be an even number of arguments");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return fields;
    }
}
