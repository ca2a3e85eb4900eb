/*
 * Wraps FirebaseAuth for email-link checks on sensitive actions. currentUser copies the signed-in
 * user into SensitiveAuthUser. reauthenticateWithEmailLink proves the link on the current session,
 * while signInWithEmailLink validates it through a separately named FirebaseApp so the default
 * session stays untouched.
 */
package com.lorrovo.rutinas.security.data

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.tasks.await

class FirebaseSensitiveActionAuth @Inject constructor(
    @ApplicationContext private val context: Context,
) : SensitiveActionAuth {
    private val auth get() = FirebaseAuth.getInstance()

    override fun currentUser(): SensitiveAuthUser? = auth.currentUser?.let {
        SensitiveAuthUser(it.uid, it.email, it.isEmailVerified)
    }

    override suspend fun sendSignInLink(email: String, settings: ActionCodeSettings) {
        auth.sendSignInLinkToEmail(email, settings).await()
    }

    override fun isSignInWithEmailLink(link: String): Boolean = auth.isSignInWithEmailLink(link)

    override suspend fun reauthenticateWithEmailLink(email: String, link: String, expectedUid: String) {
        // Throws before any network call when nobody is signed in or a different uid is signed in.
        val user = requireNotNull(auth.currentUser)
        require(user.uid == expectedUid)
        user.reauthenticate(EmailAuthProvider.getCredentialWithLink(email, link)).await()
    }

    override suspend fun signInWithEmailLink(email: String, link: String, expectedUid: String) {
        // Reuses the secondary app if it already exists, otherwise creates it with the default
        // app's options.
        val app = FirebaseApp.getApps(context).firstOrNull { it.name == SECONDARY_APP_NAME }
            ?: FirebaseApp.initializeApp(context, FirebaseApp.getInstance().options, SECONDARY_APP_NAME)
        FirebaseAuth.getInstance(app).also { secondary ->
            try {
                val result = secondary.signInWithCredential(EmailAuthProvider.getCredentialWithLink(email, link)).await()
                // A uid mismatch throws even though the sign-in itself succeeded.
                require(result.user?.uid == expectedUid)
            } finally {
                // Signing out in finally leaves the secondary app without a session after both
                // success and failure.
                secondary.signOut()
            }
        }
    }

    companion object { private const val SECONDARY_APP_NAME = "tutor-validation" }
}
