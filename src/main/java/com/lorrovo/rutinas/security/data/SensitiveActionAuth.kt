/*
 * Declares the authentication calls that email-link validation relies on: reading the current
 * user, sending a sign-in link, recognizing one, and reauthenticating or signing in with it
 * against an expected uid. SensitiveAuthUser is the plain snapshot of a user that currentUser
 * returns.
 */
package com.lorrovo.rutinas.security.data

import com.google.firebase.auth.ActionCodeSettings

/** The authentication calls that email-link validation needs. */
interface SensitiveActionAuth {
    fun currentUser(): SensitiveAuthUser?
    suspend fun sendSignInLink(email: String, settings: ActionCodeSettings)
    fun isSignInWithEmailLink(link: String): Boolean
    suspend fun reauthenticateWithEmailLink(email: String, link: String, expectedUid: String)
    suspend fun signInWithEmailLink(email: String, link: String, expectedUid: String)
}

data class SensitiveAuthUser(
    val uid: String,
    val email: String?,
    val emailVerified: Boolean,
)
