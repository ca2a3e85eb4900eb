// Stand-in for Cloud Firestore's FirebaseFirestore: one database per process, kept in memory by
// DocumentStore; transactions run atomically against it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    final DocumentStore store = DocumentStore.INSTANCE;

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Runs the function while no other write can reach the store, then commits its writes all
     * together; if the function throws, nothing is written and the task fails with that error.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (store) {
            Transaction transaction = new Transaction(this);
            try {
                TResult result = updateFunction.apply(transaction);
                store.commit(transaction.paths, transaction.writes);
                return Tasks.forResult(result);
            } catch (Exception error) {
                return Tasks.forException(error);
            }
        }
    }
}
