// Stand-in for Firebase Authentication's FirebaseAuth: email/password and email-link sign-in
// against the in-memory AccountStore, one signed-in user per FirebaseApp.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> instances = new HashMap<>();

    private final FirebaseApp app;
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (instances) {
            return instances.computeIfAbsent(app.getName(), name -> new FirebaseAuth(app));
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Every task from this stub is already complete when returned, unlike Firebase, whose tasks
     * complete later when the network call finishes.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        try {
            return signedIn(AccountStore.create(email, password));
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            return signedIn(AccountStore.signIn(email, password));
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            return signedIn(AccountStore.signInWithLink(credential.email, credential.link));
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
    }

    public void signOut() {
        currentUser = null;
    }

    /** Fails with FirebaseAuthInvalidUserException for an address without an account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        try {
            AccountStore.requireAccount(email);
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
        return send(email, "resetPassword", null);
    }

    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        return send(email, "signIn", actionCodeSettings.getUrl());
    }

    public boolean isSignInWithEmailLink(String link) {
        return AccountStore.isSignInLink(link);
    }

    Task<Void> send(String email, String mode, String continueUrl) {
        try {
            AccountStore.send(app.getOptions().getProjectId() + ".firebaseapp.com", email, mode, continueUrl);
            return Tasks.forResult(null);
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
    }

    private Task<AuthResult> signedIn(AccountStore.Account account) {
        FirebaseUser user = new FirebaseUser(this, account);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}
