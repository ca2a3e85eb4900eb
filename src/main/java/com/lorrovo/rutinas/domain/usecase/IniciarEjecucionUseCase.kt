/*
 * Starts a routine run: it loads the routine and freezes its name, skip flag and activities into a
 * RutinaSnapshot on a new execution with a random id, then saves that execution and returns it.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.RutinaSnapshot
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import java.util.UUID
import javax.inject.Inject

/** Inicia una ejecución nueva sobre una copia de la rutina tal como está ahora. */
class IniciarEjecucionUseCase @Inject constructor(
    private val repo: EjecucionRepository,
    private val rutinas: RutinaRepository
) {
    suspend operator fun invoke(rutinaId: String, esInvitado: Boolean): EjecucionRutina {
        // Throws IllegalArgumentException with this message when the id finds no routine, before
        // anything is stored.
        val rutina = requireNotNull(rutinas.obtenerPorId(rutinaId)) { "La rutina no existe" }
        val nueva = EjecucionRutina(
            id = UUID.randomUUID().toString(),
            rutinaId = rutina.id,
            snapshot = RutinaSnapshot(rutina.nombre, rutina.salteoHabilitado, rutina.actividades),
            esInvitado = esInvitado
        )
        repo.actualizar(nueva)
        return nueva
    }
}
