/*
 * Thin facade over the credential store: set replaces an account's password, with USUARIO as the
 * default source, and verify exposes the store's internal check to callers.
 */
package com.lorrovo.rutinas.security

import com.lorrovo.rutinas.security.data.TutorPasswordUpdateSource
import javax.inject.Inject

class TutorPasswordVerifier @Inject constructor(private val credentials: TutorCredentialStore) {
    suspend fun set(
        accountId: String,
        password: String,
        source: TutorPasswordUpdateSource = TutorPasswordUpdateSource.USUARIO,
    ): Boolean = credentials.replace(accountId, password, source)

    suspend fun verify(
        accountId: String,
        password: String,
    ): Boolean = credentials.verify(accountId, password)
}
