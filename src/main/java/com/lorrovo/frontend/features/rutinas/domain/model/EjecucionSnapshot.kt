package com.lorrovo.frontend.features.rutinas.domain.model

/**
 * State of an active routine execution session.
 */
data class EjecucionSnapshot(
    val ejecucionId: String,
    val rutina: Rutina,
    val pasoActual: Int = 0,
    val pasosConfirmados: Set<Int> = emptySet(),
    val finalizada: Boolean = false,
    val pausada: Boolean = false
)
