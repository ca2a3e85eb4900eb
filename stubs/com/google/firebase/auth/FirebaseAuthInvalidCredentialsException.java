// Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException: wrong password, malformed email, weak password or invalid link.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(code, message);
    }
}
