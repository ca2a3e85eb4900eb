/*
 * Ends a routine execution by marking it FINALIZADA at the current instant and storing it. It then
 * logs a FINALIZACION event at the step the execution was on. If the routine still waits for
 * deferred deletion, it has the repository resolve that, and it returns the stored copy.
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

/** Finaliza la ejecución en el paso actual y resuelve una eliminación diferida pendiente. */
class FinalizarEjecucionUseCase @Inject constructor(
    private val repo: EjecucionRepository,
    private val rutinas: RutinaRepository
) {
    suspend operator fun invoke(e: EjecucionRutina): EjecucionRutina {
        val nueva = e.copy(estado = EstadoEjecucion.FINALIZADA, finReal = Instant.now())
        repo.actualizar(nueva)
        // pasoActual may be null, so the event can carry no step id; e.id equals nueva.id because
        // copy keeps it.
        repo.registrarEvento(RegistroEvento(UUID.randomUUID().toString(), e.id, TipoEvento.FINALIZACION, e.pasoActual?.id))
        // A routine that no longer exists, or isn't pending deletion, skips this step.
        rutinas.obtenerPorId(nueva.rutinaId)
            ?.takeIf { it.pendienteEliminacion }
            ?.let { rutinas.resolverEliminacionDiferida(it.id) }
        return nueva
    }
}
