// Stand-in for Firebase Authentication's EmailAuthProvider: credentials from email links.
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static AuthCredential getCredentialWithLink(String email, String emailLink) {
        return new AuthCredential(email, emailLink);
    }
}
