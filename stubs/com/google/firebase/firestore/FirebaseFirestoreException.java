// Stand-in for Cloud Firestore's FirebaseFirestoreException with its status codes.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Only three of Firestore's status codes exist here.
     */
    public enum Code { DEADLINE_EXCEEDED, NOT_FOUND, UNAVAILABLE }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
