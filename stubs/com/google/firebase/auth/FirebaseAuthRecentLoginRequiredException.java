// Stand-in for Firebase Authentication's FirebaseAuthRecentLoginRequiredException: a sensitive change without a recent login.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {
    public FirebaseAuthRecentLoginRequiredException(String code, String message) {
        super(code, message);
    }
}
