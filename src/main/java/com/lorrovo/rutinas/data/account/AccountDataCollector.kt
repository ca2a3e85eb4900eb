/*
 * Turns each nullable local account row into an AccountData snapshot for one storage key and
 * session, and passes it straight on to a downstream collector.
 */
package com.lorrovo.rutinas.data.account

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import kotlinx.coroutines.flow.FlowCollector

internal class AccountDataCollector(
    private val collector: FlowCollector<AccountData>,
    private val key: String,
    private val current: UsuarioSesion?
) : FlowCollector<AccountLocalEntity?> {
    override suspend fun emit(value: AccountLocalEntity?) {
        // A null row still emits a snapshot: text fields become empty, both flags false and the
        // rest null; the mode is INVITADO only when no session was given.
        collector.emit(
            AccountData(
                ownerKey = key,
                modo = if (current == null) ModoSesion.INVITADO else ModoSesion.REGISTRADO,
                session = current,
                displayName = value?.displayName.orEmpty(),
                email = value?.email.orEmpty(),
                emailVerified = value?.emailVerified == true,
                linkedName = value?.linkedName,
                localPhotoPath = value?.localPhoto,
                lastEmergencyCallAt = value?.lastEmergencyCallAt,
                syncConflict = value?.syncConflict == true
            )
        )
    }
}
