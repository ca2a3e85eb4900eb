package com.lorrovo.frontend.features.rutinas.data

import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

/**
 * Saves actual as given, without comparing it to the stored copy.
 */
internal suspend fun RutinasRepository.reconciliarActual(actual: Rutina) {
    guardarLocal(actual)
}
