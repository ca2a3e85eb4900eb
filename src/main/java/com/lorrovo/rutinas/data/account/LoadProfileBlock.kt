/*
 * Refreshes the stored profile for one key: it first calls requireCurrentUser with uid, then saves
 * the given names and the signed-in user's email and verification onto the existing or a new row.
 */
package com.lorrovo.rutinas.data.account

internal class LoadProfileBlock(
    private val repository: AccountRepositoryImpl,
    private val key: String,
    private val displayName: String?,
    private val linkedName: String?,
    private val uid: String
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        repository.requireCurrentUser(uid)
        val local = repository.database.accountLocalDao().get(key) ?: AccountLocalEntity(key)
        repository.database.accountLocalDao().save(
            local.copy(
                displayName = displayName.orEmpty(),
                email = repository.auth.currentUser?.email.orEmpty(),
                emailVerified = repository.auth.currentUser?.isEmailVerified == true,
                linkedName = linkedName
            )
        )
    }
}
