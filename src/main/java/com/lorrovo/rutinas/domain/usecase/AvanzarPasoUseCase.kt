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

/** Avanza al siguiente paso de la ejecución (o la finaliza) y registra el evento. */
class AvanzarPasoUseCase
    @Inject
    constructor(
        private val repo: EjecucionRepository,
        private val rutinas: RutinaRepository,
    ) {
        /** Avanza un paso y, al finalizar, resuelve una eliminación diferida pendiente. */
        suspend operator fun invoke(e: EjecucionRutina): EjecucionRutina {
            // A finished execution is returned unchanged, so it never logs a second event or moves
            // the index past the last step.
            if (e.estado == EstadoEjecucion.FINALIZADA) return e
            val nueva =
                if (e.esUltimoPaso) {
                    e.copy(
                        estado = EstadoEjecucion.FINALIZADA,
                        finReal = Instant.now(),
                    )
                } else {
                    // For example, index 2 becomes 3. On the last step the index stays put and
                    // only the state and end time change.
                    e.copy(pasoActualIndex = e.pasoActualIndex + 1)
                }
            repo.actualizar(nueva)
            // The event type comes from the previous state's esUltimoPaso. pasoId is the step
            // that is now current and may be null.
            repo.registrarEvento(
                RegistroEvento(
                    id = UUID.randomUUID().toString(),
                    ejecucionId = e.id,
                    tipo = if (e.esUltimoPaso) TipoEvento.FINALIZACION else TipoEvento.AVANCE,
                    pasoId = nueva.pasoActual?.id,
                ),
            )
            if (nueva.estado == EstadoEjecucion.FINALIZADA) {
                // Si la rutina quedó pendiente de eliminación, se resuelve ahora.
                val pendiente = rutinas.obtenerPorId(nueva.rutinaId)
                // The lookup runs after the finished state is saved. A routine that is not found
                // (null) is skipped.
                if (pendiente?.pendienteEliminacion == true) {
                    rutinas.resolverEliminacionDiferida(pendiente.id)
                }
            }
            return nueva
        }
    }
