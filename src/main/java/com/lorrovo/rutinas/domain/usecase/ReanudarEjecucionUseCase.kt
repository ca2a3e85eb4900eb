/*
 * Puts an execution back into EN_CURSO, saves it and logs a REANUDACION event with its current
 * step id, which is null when pasoActual is null.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.EstadoEjecucion
import com.lorrovo.rutinas.domain.model.RegistroEvento
import com.lorrovo.rutinas.domain.model.TipoEvento
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import java.util.UUID
import javax.inject.Inject

class ReanudarEjecucionUseCase @Inject constructor(private val repo: EjecucionRepository) {
    suspend operator fun invoke(e: EjecucionRutina): EjecucionRutina {
        // Guest executions are rejected with IllegalArgumentException before any save or event, so
        // they can never be resumed here.
        require(!e.esInvitado) { "Las ejecuciones de invitado no se pueden reanudar" }
        val nueva = e.copy(estado = EstadoEjecucion.EN_CURSO)
        repo.actualizar(nueva)
        repo.registrarEvento(RegistroEvento(UUID.randomUUID().toString(), e.id, TipoEvento.REANUDACION, nueva.pasoActual?.id))
        return nueva
    }
}
