// Stand-in for the Firebase Authentication server (not a client API): the process's accounts,
// their id tokens and the action codes of the mails it "sends". No mail server exists, so each
// mail is recorded (and printed) for a run to read; openLink and resetPassword do what opening a
// verification or reset link does. The backend stand-in checks id tokens with uidForIdToken.
package com.google.firebase.auth;

import android.net.Uri;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class AccountStore {
    public static final class Mail {
        public final String to;
        public final String mode;
        public final String link;

        Mail(String to, String mode, String link) {
            this.to = to;
            this.mode = mode;
            this.link = link;
        }
    }

    static final class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        String email;
        String password;
        boolean emailVerified;
        /** Sessions signed in before this time (password change) are no longer valid. */
        long validSinceMillis;
    }

    private static final class Token {
        final String uid;
        final long authTimeMillis;
        final long expiresAtMillis;

        Token(String uid, long authTimeMillis, long expiresAtMillis) {
            this.uid = uid;
            this.authTimeMillis = authTimeMillis;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    private static final class Code {
        final String email;
        final String mode;
        final long expiresAtMillis;
        boolean used;

        Code(String email, String mode, long expiresAtMillis) {
            this.email = email;
            this.mode = mode;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private static final long CODE_LIFETIME_MS = 60 * 60 * 1000L;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> byUid = new HashMap<>();
    private static final Map<String, Token> tokens = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final List<Mail> mails = new ArrayList<>();

    private AccountStore() {
    }

    /** The uid of a valid, unexpired id token, or null. */
    public static synchronized String uidForIdToken(String idToken) {
        Token token = idToken == null ? null : tokens.get(idToken);
        if (token == null || token.expiresAtMillis <= System.currentTimeMillis()) return null;
        Account account = byUid.get(token.uid);
        if (account == null || token.authTimeMillis < account.validSinceMillis) return null;
        return token.uid;
    }

    /** Every mail recorded so far, oldest first. */
    public static synchronized List<Mail> mails() {
        return Collections.unmodifiableList(new ArrayList<>(mails));
    }

    /** Opens a verification link: the account of its address becomes verified. */
    public static synchronized void openLink(String link) throws FirebaseAuthException {
        Code code = code(link, "verifyEmail", null);
        Account account = byEmail.get(key(code.email));
        if (account == null) throw userNotFound();
        code.used = true;
        account.emailVerified = true;
    }

    /** Completes a reset link with a new password. */
    public static synchronized void resetPassword(String link, String newPassword) throws FirebaseAuthException {
        Code code = code(link, "resetPassword", null);
        Account account = byEmail.get(key(code.email));
        if (account == null) throw userNotFound();
        checkPassword(newPassword);
        code.used = true;
        account.password = newPassword;
        account.validSinceMillis = System.currentTimeMillis();
    }

    static synchronized Account create(String email, String password) throws FirebaseAuthException {
        checkEmail(email);
        checkPassword(password);
        if (byEmail.containsKey(key(email))) {
            throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                "The email address is already in use by another account.");
        }
        return add(email, password);
    }

    static synchronized Account signIn(String email, String password) throws FirebaseAuthException {
        checkEmail(email);
        Account account = byEmail.get(key(email));
        if (account == null) throw userNotFound();
        if (account.password == null || !account.password.equals(password)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password.");
        }
        return account;
    }

    static synchronized void requireAccount(String email) throws FirebaseAuthException {
        checkEmail(email);
        if (!byEmail.containsKey(key(email))) throw userNotFound();
    }

    /** Signs in with an email link; an address without an account gets one, as Firebase does. */
    static synchronized Account signInWithLink(String email, String link) throws FirebaseAuthException {
        Code code = code(link, "signIn", email);
        code.used = true;
        Account account = byEmail.get(key(email));
        if (account == null) account = add(email, null);
        account.emailVerified = true;
        return account;
    }

    static synchronized void useLinkFor(Account account, String email, String link) throws FirebaseAuthException {
        if (!key(account.email).equals(key(email))) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                "The supplied credentials do not correspond to the previously signed in user.");
        }
        code(link, "signIn", email).used = true;
    }

    /** The account of a session, failing as Firebase does once the session is no longer valid. */
    static synchronized Account session(String uid, long authTimeMillis) throws FirebaseAuthException {
        Account account = byUid.get(uid);
        if (account == null) throw userNotFound();
        if (authTimeMillis < account.validSinceMillis) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_TOKEN_EXPIRED",
                "The user's credential is no longer valid. The user must sign in again.");
        }
        return account;
    }

    static synchronized String issueToken(String uid, long authTimeMillis, long expiresAtMillis) {
        // A random UUID serves as the id token, whereas Firebase id tokens are signed JWTs; here a
        // token means something only through the tokens map that uidForIdToken reads.
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token(uid, authTimeMillis, expiresAtMillis));
        return token;
    }

    static synchronized void changePassword(Account account, String password) throws FirebaseAuthException {
        checkPassword(password);
        account.password = password;
        account.validSinceMillis = System.currentTimeMillis();
    }

    static synchronized boolean isEmailVerified(Account account) {
        return account.emailVerified;
    }

    static synchronized String emailOf(Account account) {
        return account.email;
    }

    /** Records a mail carrying a new action code; continueUrl is added for email sign-in links. */
    static synchronized void send(String host, String email, String mode, String continueUrl) throws FirebaseAuthException {
        checkEmail(email);
        String oobCode = UUID.randomUUID().toString().replace("-", "");
        codes.put(oobCode, new Code(email, mode, System.currentTimeMillis() + CODE_LIFETIME_MS));
        Uri.Builder link = new Uri.Builder().scheme("https").authority(host).path("/__/auth/action")
            .appendQueryParameter("mode", mode).appendQueryParameter("oobCode", oobCode);
        if (continueUrl != null) link.appendQueryParameter("continueUrl", continueUrl);
        Mail mail = new Mail(email, mode, link.build().toString());
        mails.add(mail);
        System.out.println("[auth stand-in] mail to " + email + " (" + mode + "): " + mail.link);
    }

    static boolean isSignInLink(String link) {
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode")) && uri.getQueryParameter("oobCode") != null;
    }

    static FirebaseAuthInvalidUserException userNotFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
            "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static Code code(String link, String mode, String email) throws FirebaseAuthException {
        Uri uri = Uri.parse(link);
        Code code = uri.isHierarchical() ? codes.get(uri.getQueryParameter("oobCode")) : null;
        if (code == null || code.used || !code.mode.equals(mode) || code.expiresAtMillis <= System.currentTimeMillis()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_ACTION_CODE",
                "The action code is invalid. This can happen if the code is malformed, expired, or has already been used.");
        }
        if (email != null && !key(code.email).equals(key(email))) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                "The email provided does not match the sign-in email address.");
        }
        return code;
    }

    private static Account add(String email, String password) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        byEmail.put(key(email), account);
        byUid.put(account.uid, account);
        return account;
    }

    private static void checkEmail(String email) throws FirebaseAuthException {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    private static void checkPassword(String password) throws FirebaseAuthException {
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
                "The given password is invalid. [ Password should be at least 6 characters ]");
        }
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }
}
