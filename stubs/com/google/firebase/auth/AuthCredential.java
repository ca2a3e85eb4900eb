// Stand-in for Firebase Authentication's AuthCredential: an email and a sign-in link.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String link;

    AuthCredential(String email, String link) {
        this.email = email;
        this.link = link;
    }
}
