/*
 * Wraps a contact book flow so that every book it emits arrives as a pair with one fixed account.
 */
package com.lorrovo.rutinas.presentation.cuenta

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.model.ContactBook
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileAndBookFlow(
    private val upstream: Flow<ContactBook>,
    private val account: AccountData
) : Flow<Pair<AccountData, ContactBook>> {
    override suspend fun collect(collector: FlowCollector<Pair<AccountData, ContactBook>>) {
        // Each collect collects upstream anew; nothing is cached.
        upstream.collect(ProfileAndBookCollector(collector, account))
    }
}
