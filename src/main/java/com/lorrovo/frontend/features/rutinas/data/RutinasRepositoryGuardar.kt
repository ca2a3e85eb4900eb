package com.lorrovo.frontend.features.rutinas.data

import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

/**
 * The confirmed routine is written through the same local save as any other.
 */
internal suspend fun RutinasRepository.guardarConfirmado(confirmed: Rutina) {
    guardarLocal(confirmed)
}
