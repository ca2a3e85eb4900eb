/*
 * Injectable use case that passes a routine id to RutinaRepository.duplicar and returns the Rutina
 * it produces, with no checks of its own.
 */
package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import javax.inject.Inject

/** Duplica una rutina existente. */
class DuplicarRutinaUseCase
    @Inject
    constructor(
        private val repo: RutinaRepository,
    ) {
        suspend operator fun invoke(id: String): Rutina = repo.duplicar(id)
    }
