/*
 * Skips the current step of an execution: on the last step it finishes the run with the current
 * time, otherwise it moves the index forward by one. It then saves the result, logs an OMISION
 * event and, once the run is finished, checks the routine for deferred deletion.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.EstadoEjecucion
import com.lorrovo.rutinas.domain.model.RegistroEvento
import com.lorrovo.rutinas.domain.model.TipoEvento
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import java.time.Instant
import java.util.UUID
import javax.inject.Inject

class OmitirPasoUseCase @Inject constructor(
    private val repo: EjecucionRepository,
    private val rutinas: RutinaRepository
) {
    suspend operator fun invoke(e: EjecucionRutina): EjecucionRutina {
        // Fails with IllegalArgumentException before anything is saved or logged when the snapshot
        // disallows skipping.
        require(e.snapshot.salteoHabilitado) { "El salteo está deshabilitado" }
        val nueva = if (e.esUltimoPaso) {
            e.copy(estado = EstadoEjecucion.FINALIZADA, finReal = Instant.now())
        } else {
            e.copy(pasoActualIndex = e.pasoActualIndex + 1)
        }
        repo.actualizar(nueva)
        // Uses the old e.pasoActual rather than nueva's, so the event names the step that was
        // skipped, not the one now current.
        repo.registrarEvento(RegistroEvento(UUID.randomUUID().toString(), e.id, TipoEvento.OMISION,
            e.pasoActual?.id))
        // Al finalizar, resuelve la eliminación diferida si la rutina estaba marcada para borrarse
        if (nueva.estado == EstadoEjecucion.FINALIZADA) {
            rutinas.obtenerPorId(nueva.rutinaId)
                ?.takeIf { it.pendienteEliminacion }
                ?.let { rutinas.resolverEliminacionDiferida(it.id) }
        }
        return nueva
    }
}
