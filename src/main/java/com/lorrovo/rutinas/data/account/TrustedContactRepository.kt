/*
 * Keeps each owner's trusted-contact book in Room and exposes it as a flow that joins the contact
 * rows with that owner's local account flags. Every mutation goes through one transaction. It
 * reads the current book, applies a pure transform, rewrites all contact rows, bumps the account
 * version, clears the conflict flag and removes the owner's pending contact change.
 */
package com.lorrovo.rutinas.data.account

import android.content.Context
import androidx.room.withTransaction
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.domain.model.ContactBook
import com.lorrovo.rutinas.domain.model.TrustedContact
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.repository.ContactRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class TrustedContactRepository @Inject constructor(
    private val database: RutinaDatabase,
    private val session: SessionProvider,
    @param:ApplicationContext private val context: Context,
) : ContactRepository {
    /**
     * Signed-in users are keyed by their uid. With no current user, every read and write shares
     * the single guest key.
     */
    fun ownerKey(): String = session.usuarioActual()?.uid?.let { "user:$it" } ?: "guest:local"

    /**
     * A missing account row yields configurationComplete false, because null == true is false. The
     * combined flow emits again whenever either source emits.
     */
    override fun observe(owner: String): Flow<ContactBook> = combine(
        database.trustedContactDao().observe(owner),
        database.accountLocalDao().observe(owner),
    ) { contacts, local -> ContactBook(contacts.map { it.toDomain() }, local?.contactsConfigurationComplete == true) }

    override suspend fun save(contact: TrustedContact) = change { it.save(contact) }
    override suspend fun delete(id: String) = change { it.delete(id) }
    override suspend fun selectPrimary(id: String) = change { it.selectPrimary(id) }
    /**
     * The identity transform still rewrites the contacts, bumps the version, clears
     * syncConflict and drops the pending change.
     */
    override suspend fun reapplyConflict() = change { it }

    /**
     * The owner is resolved once before the transaction, so every read and write inside it uses
     * the same key even if the session changes mid-call.
     */
    private suspend fun change(transform: (ContactBook) -> ContactBook) {
        val owner = ownerKey()
        database.withTransaction {
            // An owner's first write starts from a fresh AccountLocalEntity, so its version
            // becomes that entity's default plus one.
            val local = database.accountLocalDao().get(owner) ?: AccountLocalEntity(owner)
            val previous = ContactBook(
                database.trustedContactDao().list(owner).map { it.toDomain() },
                local.contactsConfigurationComplete,
            )
            val next = transform(previous)
            // Replace the stored contacts with the transformed book
            database.trustedContactDao().clear(owner)
            database.trustedContactDao().insert(next.contacts.map { TrustedContactEntity.from(owner, it) })
            database.accountLocalDao().save(local.copy(
                contactsConfigurationComplete = next.configurationComplete,
                updatedAt = System.currentTimeMillis(),
                version = local.version + 1,
                syncConflict = false,
            ))
            // Removing the pending change in the same transaction keeps it committed or rolled
            // back together with the rewritten book.
            database.cambioPendienteDao().removeContactPending(owner)
        }
    }
}
