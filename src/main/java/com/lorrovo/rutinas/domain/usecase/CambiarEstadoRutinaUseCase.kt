/*
 * Wraps RutinaRepository.cambiarEstado in an injectable use case that callers invoke like a
 * function with a routine id and the new EstadoRutina, with no checks of its own.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.EstadoRutina
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import javax.inject.Inject

/** Cambia el estado de una rutina. */
class CambiarEstadoRutinaUseCase
    @Inject
    constructor(
        private val repo: RutinaRepository,
    ) {
        suspend operator fun invoke(
            id: String,
            e: EstadoRutina,
        ) {
            repo.cambiarEstado(id, e)
        }
    }
