/*
 * Marks an execution as paused, saves it and logs a PAUSA event tied to its current step, then
 * returns the updated copy.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.EstadoEjecucion
import com.lorrovo.rutinas.domain.model.RegistroEvento
import com.lorrovo.rutinas.domain.model.TipoEvento
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import java.util.UUID
import javax.inject.Inject

class PausarEjecucionUseCase @Inject constructor(private val repo: EjecucionRepository) {
    suspend operator fun invoke(e: EjecucionRutina): EjecucionRutina {
        // Only the state field changes, so the step index and the current step carry over
        // unchanged.
        val nueva = e.copy(estado = EstadoEjecucion.PAUSADA)
        repo.actualizar(nueva)
        repo.registrarEvento(RegistroEvento(UUID.randomUUID().toString(), e.id, TipoEvento.PAUSA, nueva.pasoActual?.id))
        return nueva
    }
}
