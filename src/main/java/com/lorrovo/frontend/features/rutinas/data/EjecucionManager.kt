/*
 * Runs a routine locally and keeps it in the DAO. iniciar stores an execution row that holds an
 * encoded copy of the routine, and logs an INICIADA event. Each later step call takes the caller's
 * EjecucionSnapshot and returns an updated copy. It writes the step index and state through
 * persistir and appends an event row. reanudar rebuilds a snapshot from the active row, counting
 * confirmed steps from its AVANCE and OMISION events. The manager holds no state in memory, so
 * callers must pass back the snapshot that the previous call returned.
 */
package com.lorrovo.frontend.features.rutinas.data

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.local.EjecucionDao
import com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity
import com.lorrovo.frontend.features.rutinas.data.local.EventoEjecucionEntity
import com.lorrovo.frontend.features.rutinas.data.local.RutinaSnapshotCodec
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.domain.model.pasosOrdenados
import java.util.UUID

/**
 * Ejecución completamente local sobre [EjecucionDao]; las notificaciones se delegan a
 * [enqueueNotifications].
 */
class EjecucionManager(
    private val dao: EjecucionDao,
    private val session: SessionProvider,
    private val enqueueNotifications: () -> Unit = {}
) {
    suspend fun iniciar(rutina: Rutina): EjecucionSnapshot {
        require(ExecutionAccessPolicy(session).canExecute()) {
            "Esta sesión no puede ejecutar rutinas."
        }
        val id = UUID.randomUUID().toString()
        val ahora = System.currentTimeMillis()
        // With no current user the run is marked as a guest run. It stores a null owner uid and no
        // notifications are queued for it.
        val esInvitado = session.usuarioActual() == null
        dao.guardar(EjecucionEntity(id, session.usuarioActual()?.uid, rutina.id, RutinaSnapshotCodec.encode(rutina), 0, "EN_CURSO", esInvitado, ahora, ahora))
        evento(id, "INICIADA", null)
        if (!esInvitado) enqueueNotifications()
        return EjecucionSnapshot(id, rutina)
    }

    suspend fun reanudar(ownerUid: String?): EjecucionSnapshot? {
        val entidad = dao.ejecucionActiva(ownerUid) ?: return null
        val rutina = RutinaSnapshotCodec.decode(entidad.snapshotJson)
        // Events store step ids, so this maps each id to its position in pasosOrdenados. Events
        // with a null id, or an id not found in the decoded routine, are dropped by mapNotNull.
        // Repeated events for one step collapse in the set.
        val indices = rutina.pasosOrdenados().mapIndexed { indice, paso -> paso.id to indice }.toMap()
        val confirmados = dao.eventos(entidad.ejecucionId)
            .filter { it.tipo == "AVANCE" || it.tipo == "OMISION" }
            .mapNotNull { evento -> evento.stepId?.let(indices::get) }
            .toSet()
        return EjecucionSnapshot(entidad.ejecucionId, rutina, entidad.pasoActual, confirmados, pausada = entidad.estado == "PAUSADA")
    }

    suspend fun pausar(ejecucionId: String, snapshot: EjecucionSnapshot): EjecucionSnapshot {
        // A finished or already paused snapshot comes back unchanged, so no duplicate PAUSA event
        // is logged.
        if (snapshot.finalizada || snapshot.pausada) return snapshot
        persistir(ejecucionId, snapshot, "PAUSADA")
        evento(ejecucionId, "PAUSA", snapshot.rutina.pasosOrdenados().getOrNull(snapshot.pasoActual)?.id)
        return snapshot.copy(pausada = true)
    }

    suspend fun reanudarEjecucion(ejecucionId: String, snapshot: EjecucionSnapshot): EjecucionSnapshot {
        if (!snapshot.pausada) return snapshot
        persistir(ejecucionId, snapshot, "EN_CURSO")
        evento(ejecucionId, "REANUDACION", snapshot.rutina.pasosOrdenados().getOrNull(snapshot.pasoActual)?.id)
        return snapshot.copy(pausada = false)
    }

    suspend fun avanzar(ejecucionId: String, snapshot: EjecucionSnapshot): EjecucionSnapshot {
        require(ExecutionAccessPolicy(session).canExecute()) {
            "Esta sesión no puede confirmar pasos."
        }
        if (snapshot.finalizada) return snapshot
        val total = snapshot.rutina.pasosOrdenados().size
        // An empty routine is reported as finished without touching the stored row or logging an
        // event.
        if (total == 0) return snapshot.copy(finalizada = true)
        // With 3 steps and pasoActual 1, siguiente is 2 < 3, so step 1 is confirmed and step 2
        // becomes current. With pasoActual 2, siguiente is 3, which equals total, so the execution
        // finishes. Advancing also clears pausada.
        val siguiente = snapshot.pasoActual + 1
        if (siguiente < total) {
            return snapshot.copy(pasoActual = siguiente, pasosConfirmados = snapshot.pasosConfirmados + snapshot.pasoActual, pausada = false).also { actualizado ->
                persistir(ejecucionId, actualizado, "EN_CURSO")
                // El evento registra el paso confirmado, no el siguiente.
                evento(ejecucionId, "AVANCE", snapshot.rutina.pasosOrdenados().getOrNull(snapshot.pasoActual)?.id)
            }
        }
        // On finishing, the last step is not added to pasosConfirmados, and notifications are
        // queued only for a signed-in user.
        val finalizada = snapshot.copy(finalizada = true)
        persistir(ejecucionId, finalizada, "FINALIZADA")
        evento(ejecucionId, "FINALIZADA", snapshot.rutina.pasosOrdenados().lastOrNull()?.id)
        if (session.usuarioActual() != null) enqueueNotifications()
        return snapshot.copy(finalizada = true)
    }

    suspend fun retroceder(ejecucionId: String, snapshot: EjecucionSnapshot): EjecucionSnapshot {
        require(ExecutionAccessPolicy(session).canExecute()) {
            "Esta sesión no puede recorrer rutinas."
        }
        // Step 0 stays put. Going back keeps pasosConfirmados and pausada, and the stored state
        // follows pausada.
        if (snapshot.pasoActual == 0) return snapshot
        return snapshot.copy(pasoActual = snapshot.pasoActual - 1).also { actualizado ->
            persistir(ejecucionId, actualizado, if (actualizado.pausada) "PAUSADA" else "EN_CURSO")
            evento(ejecucionId, "RETROCESO", snapshot.rutina.pasosOrdenados().getOrNull(actualizado.pasoActual)?.id)
        }
    }

    suspend fun omitir(ejecucionId: String, snapshot: EjecucionSnapshot, confirmacionSinTutor: Boolean): EjecucionSnapshot {
        require(ExecutionAccessPolicy(session).canExecute()) {
            "Esta sesión no puede omitir pasos."
        }
        val usuario = session.usuarioActual()
        // Skipping needs salteoHabilitado, or an explicit confirmation from a user without a
        // linked tutor uid. A guest has no user, so the uid is null and only the confirmation is
        // required.
        require(snapshot.rutina.salteoHabilitado || (usuario?.tutorVinculadoUid.isNullOrEmpty() && confirmacionSinTutor)) {
            "Este paso no se puede omitir sin habilitación o confirmación."
        }
        // OMISION is logged before avanzar, which then also logs AVANCE for the same step, or
        // FINALIZADA on the last step.
        evento(ejecucionId, "OMISION", snapshot.rutina.pasosOrdenados().getOrNull(snapshot.pasoActual)?.id)
        return avanzar(ejecucionId, snapshot)
    }

    suspend fun limpiarInvitado() {
        dao.limpiarInvitado()
    }

    private suspend fun persistir(id: String, snapshot: EjecucionSnapshot, estado: String) {
        // A missing row makes this a silent no-op. A FINALIZADA row is never overwritten, so a
        // finished run cannot be reopened. Only pasoActual, estado and updatedAt change.
        val actual = dao.buscar(id) ?: return
        if (actual.estado == "FINALIZADA") return
        dao.guardar(actual.copy(pasoActual = snapshot.pasoActual, estado = estado, updatedAt = System.currentTimeMillis()))
    }

    private suspend fun evento(executionId: String, type: String, stepId: String?) {
        // Each event gets a fresh random id and the current time.
        dao.guardarEvento(EventoEjecucionEntity(UUID.randomUUID().toString(), executionId, type, stepId, System.currentTimeMillis()))
    }
}
