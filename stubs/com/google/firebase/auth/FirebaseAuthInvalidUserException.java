// Stand-in for Firebase Authentication's FirebaseAuthInvalidUserException: unknown, changed or no longer valid user.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String code, String message) {
        super(code, message);
    }
}
