/*
 * Deletes the account's local records: trusted contacts, the account row and pending account
 * changes under the repository's owner key, plus the tutor password stored under the Firebase uid.
 */
package com.lorrovo.rutinas.data.account

import com.google.firebase.auth.FirebaseUser

private class DeleteAccountBlock(
    private val repository: AccountRepositoryImpl,
    private val user: FirebaseUser
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        repository.database.trustedContactDao().clear(repository.owner())
        repository.database.accountLocalDao().remove(repository.owner())
        repository.database.tutorPasswordDao().remove(user.uid)
        repository.database.cambioPendienteDao().removeAccountPending(repository.owner())
    }
}
