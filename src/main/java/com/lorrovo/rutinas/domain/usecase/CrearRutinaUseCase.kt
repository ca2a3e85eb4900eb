/*
 * Injectable use case that passes a Rutina to RutinaRepository.crear and returns whatever Rutina
 * the repository gives back.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import javax.inject.Inject

/** Crea una rutina. */
class CrearRutinaUseCase
    @Inject
    constructor(
        private val repo: RutinaRepository,
    ) {
        suspend operator fun invoke(r: Rutina): Rutina = repo.crear(r)
    }
