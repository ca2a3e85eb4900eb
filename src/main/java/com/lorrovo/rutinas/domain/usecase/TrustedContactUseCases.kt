/*
 * Groups the trusted-contact operations for the use-case layer, passing each call straight to
 * ContactRepository.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.ContactBook
import com.lorrovo.rutinas.domain.model.TrustedContact
import com.lorrovo.rutinas.domain.repository.ContactRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class TrustedContactUseCases @Inject constructor(private val repository: ContactRepository) {
    fun observe(owner: String): Flow<ContactBook> = repository.observe(owner)
    suspend fun save(contact: TrustedContact) { repository.save(contact) }
    suspend fun delete(id: String) { repository.delete(id) }
    /**
     * Only the id is passed, so what happens to the previous primary contact is up to the
     * repository.
     */
    suspend fun selectPrimary(id: String) { repository.selectPrimary(id) }
}
