/*
 * Adapts a collector of pairs to accept contact books: each book received is sent downstream
 * paired with the fixed account.
 */
package com.lorrovo.rutinas.presentation.cuenta

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.model.ContactBook
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileAndBookCollector(
    private val downstream: FlowCollector<Pair<AccountData, ContactBook>>,
    private val account: AccountData
) : FlowCollector<ContactBook> {
    override suspend fun emit(value: ContactBook) = downstream.emit(account to value)
}
