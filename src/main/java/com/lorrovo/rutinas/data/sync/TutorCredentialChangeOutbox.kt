/*
 * Queues a tutor credential change in the local outbox and starts the account sync. Only
 * registered sessions with a linked counterpart queue anything. The row carries the account id,
 * update time, update source and recipient uid, but not the password hash or salt. The row is
 * written before `AccountSyncWorker.enqueue` is called, so a worker started by this call finds it.
 */
package com.lorrovo.rutinas.data.sync

import android.content.Context
import com.lorrovo.rutinas.data.local.CambioPendienteEntity
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.domain.model.EntidadSync
import com.lorrovo.rutinas.domain.model.OperacionSync
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.security.data.TutorPasswordEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class TutorCredentialChangeOutbox @Inject constructor(
    private val database: RutinaDatabase,
    private val session: SessionProvider,
    @param:ApplicationContext private val context: Context,
) : TutorCredentialChangeEnqueuer {

    override suspend fun enqueue(credential: TutorPasswordEntity) {
        // Sessions in any mode other than REGISTRADO return without queuing.
        if (session.modo() != ModoSesion.REGISTRADO) return
        val current = session.usuarioActual() ?: return
        // A USUARIO sends to their linked tutor and a TUTOR to the person in their charge; a
        // missing uid queues nothing.
        val recipientTutorUid = when (current.rol) {
            Rol.USUARIO -> current.tutorVinculadoUid
            Rol.TUTOR -> current.usuarioACargoUid
        } ?: return
        val payload = JSONObject()
            .put("accountId", credential.accountId)
            .put("updatedAt", credential.updatedAt)
            .put("updatedBySource", credential.updatedBySource)
            .put("recipientUid", recipientTutorUid)
            .toString()
        val outbox = database.cambioPendienteDao()
        // Every call builds a new row with a random id, keyed to the credential's account id
        // through `entidadId`.
        outbox.reemplazarIntencionCredencial(
            CambioPendienteEntity(
                id = UUID.randomUUID().toString(),
                entidad = EntidadSync.CREDENCIAL_TUTOR,
                entidadId = credential.accountId,
                operacion = OperacionSync.UPSERT,
                payloadJson = payload,
                creadoEn = Instant.now(),
            ),
        )
        AccountSyncWorker.enqueue(context)
    }
}
