/*
 * Per-owner contact book: observe streams ContactBook changes, and the suspend calls edit
 * contacts, pick the primary or reapply after a sync conflict.
 */
package com.lorrovo.rutinas.domain.repository

import com.lorrovo.rutinas.domain.model.ContactBook
import com.lorrovo.rutinas.domain.model.TrustedContact
import kotlinx.coroutines.flow.Flow

interface ContactRepository {
    fun observe(owner: String): Flow<ContactBook>
    suspend fun save(contact: TrustedContact)
    suspend fun delete(id: String)
    suspend fun selectPrimary(id: String)
    suspend fun reapplyConflict()
}
