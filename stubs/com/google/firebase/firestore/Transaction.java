// Stand-in for Cloud Firestore's Transaction: reads see the store, writes wait for the commit.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final List<String> paths = new ArrayList<>();
    final List<DocumentStore.Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Reads after a write are allowed here and miss the pending writes; Firestore rejects any read
     * after a write.
     */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return firestore.store.read(documentRef.path);
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        paths.add(documentRef.path);
        writes.add(DocumentReference.setWrite(data, false));
        return this;
    }

    public Transaction delete(DocumentReference documentRef) {
        paths.add(documentRef.path);
        writes.add(current -> null);
        return this;
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        paths.add(documentRef.path);
        writes.add(DocumentReference.updateWrite(documentRef.path, data));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        return update(documentRef, DocumentReference.fields(field, value, moreFieldsAndValues));
    }
}
