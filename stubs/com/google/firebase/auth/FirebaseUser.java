// Stand-in for Firebase Authentication's FirebaseUser: a signed-in session of an AccountStore
// account, with its profile as of the last sign-in or reload and its id tokens.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class FirebaseUser {
    /**
     * This stub uses a fixed window, whereas in Firebase the server decides when a login is too
     * old for a sensitive change.
     */
    private static final long RECENT_LOGIN_MS = 5 * 60 * 1000L;

    private final FirebaseAuth auth;
    private final AccountStore.Account account;
    private volatile String email;
    private volatile boolean emailVerified;
    private volatile long authTimeMillis = System.currentTimeMillis();
    private GetTokenResult token;

    FirebaseUser(FirebaseAuth auth, AccountStore.Account account) {
        this.auth = auth;
        this.account = account;
        this.email = AccountStore.emailOf(account);
        this.emailVerified = AccountStore.isEmailVerified(account);
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** A cached token while it is fresh, else a new one; fails once the session is no longer valid. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            AccountStore.session(account.uid, authTimeMillis);
            long now = System.currentTimeMillis();
            if (forceRefresh || token == null || token.expiresAtMillis <= now + 5 * 60 * 1000L) {
                long expiresAt = now + AccountStore.TOKEN_LIFETIME_MS;
                // Only these seven claims are set, whereas Firebase id tokens also carry iss, aud
                // and the firebase claim that holds the sign-in provider.
                Map<String, Object> claims = new HashMap<>();
                claims.put("user_id", account.uid);
                claims.put("sub", account.uid);
                claims.put("email", AccountStore.emailOf(account));
                claims.put("email_verified", AccountStore.isEmailVerified(account));
                claims.put("auth_time", authTimeMillis / 1000);
                claims.put("iat", now / 1000);
                claims.put("exp", expiresAt / 1000);
                token = new GetTokenResult(AccountStore.issueToken(account.uid, authTimeMillis, expiresAt), claims, expiresAt);
            }
            return Tasks.forResult(token);
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
    }

    public Task<Void> reload() {
        try {
            AccountStore.session(account.uid, authTimeMillis);
            email = AccountStore.emailOf(account);
            emailVerified = AccountStore.isEmailVerified(account);
            return Tasks.forResult(null);
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
    }

    public Task<Void> sendEmailVerification() {
        return auth.send(AccountStore.emailOf(account), "verifyEmail", null);
    }

    /** Signing in again with an email link of this user's address makes the login recent. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        try {
            AccountStore.session(account.uid, authTimeMillis);
            AccountStore.useLinkFor(account, credential.email, credential.link);
            synchronized (this) {
                authTimeMillis = System.currentTimeMillis();
                token = null;
            }
            return Tasks.forResult(null);
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
    }

    /** Needs a login within the last five minutes; other sessions of the account end. */
    public Task<Void> updatePassword(String password) {
        try {
            AccountStore.session(account.uid, authTimeMillis);
            if (System.currentTimeMillis() - authTimeMillis > RECENT_LOGIN_MS) {
                throw new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
            }
            synchronized (this) {
                AccountStore.changePassword(account, password);
                authTimeMillis = System.currentTimeMillis();
                token = null;
            }
            return Tasks.forResult(null);
        } catch (FirebaseAuthException error) {
            return Tasks.forException(error);
        }
    }
}
