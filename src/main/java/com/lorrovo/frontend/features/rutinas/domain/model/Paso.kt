package com.lorrovo.frontend.features.rutinas.domain.model

/**
 * Domain model for one executable step inside an activity.
 */
data class Paso(
    val id: String,
    val nombre: String,
    val orden: Int,
    val duracionMinutos: Int? = null,
    val pictogramaRef: String? = null,
    val recursoAudio: String? = null
)
