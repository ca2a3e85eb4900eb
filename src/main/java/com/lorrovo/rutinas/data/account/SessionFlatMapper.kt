package com.lorrovo.rutinas.data.account

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private class SessionFlatMapper(private val repository: AccountRepositoryImpl) :
    suspend (FlowCollector<AccountData>, UsuarioSesion?) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<AccountData>, sesion: UsuarioSesion?) {
        // Signed-in users are stored per uid; without a session a shared guest row is used.
        val key = sesion?.uid?.let { "user:$it" } ?: "guest:local"
        // Each call follows the row for one key, and the session passed in is fixed into every
        // emitted value.
        collector.emitAll(repository.database.accountLocalDao().observe(key).let { local ->
            AccountDataFlow(local, key, sesion)
        })
    }
}
