/*
 * Adapts a flow of local account rows into a flow of AccountData; each collect subscribes to the
 * source again through a new AccountDataCollector bound to this key and session.
 */
package com.lorrovo.rutinas.data.account

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AccountDataFlow(
    private val source: Flow<AccountLocalEntity?>,
    private val key: String,
    private val current: UsuarioSesion?
) : Flow<AccountData> {
    override suspend fun collect(collector: FlowCollector<AccountData>) {
        source.collect(AccountDataCollector(collector, key, current))
    }
}
