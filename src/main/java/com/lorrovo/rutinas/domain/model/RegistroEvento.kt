package com.lorrovo.rutinas.domain.model

import java.time.Instant

/**
 * pasoId is the step the event refers to, null when there is none.
 */
data class RegistroEvento(
    val id: String,
    val ejecucionId: String,
    val tipo: TipoEvento,
    val pasoId: String?,
    val momento: Instant = Instant.now(),
)
