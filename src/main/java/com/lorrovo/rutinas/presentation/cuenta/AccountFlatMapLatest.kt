/*
 * Turns one AccountData into a stream of account and contact book pairs by observing contacts
 * under its ownerKey and pairing each book with that same account.
 */
package com.lorrovo.rutinas.presentation.cuenta

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.model.ContactBook
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class AccountFlatMapLatest(private val model: AccountViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<Pair<AccountData, ContactBook>>,
        data: AccountData
    ) {
        val contacts: Flow<ContactBook> = model.contacts.observe(data.ownerKey)

        val combined = ProfileAndBookFlow(contacts, data)
        // Suspends until the contacts flow ends.
        collector.emitAll(combined)
    }
}
