/*
 * Moves an execution back one step, saves it and logs a RETROCESO event naming the step it lands
 * on.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.RegistroEvento
import com.lorrovo.rutinas.domain.model.TipoEvento
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import java.util.UUID
import javax.inject.Inject

class RetrocederPasoUseCase @Inject constructor(private val repo: EjecucionRepository) {
    suspend operator fun invoke(e: EjecucionRutina): EjecucionRutina {
        // coerceAtLeast keeps the index at zero: from index 2 it goes to 1, and from 0 it stays at
        // 0 but is still saved and logged.
        val nueva = e.copy(pasoActualIndex = (e.pasoActualIndex - 1).coerceAtLeast(0))
        repo.actualizar(nueva)
        repo.registrarEvento(RegistroEvento(UUID.randomUUID().toString(), e.id, TipoEvento.RETROCESO, nueva.pasoActual?.id))
        return nueva
    }
}
