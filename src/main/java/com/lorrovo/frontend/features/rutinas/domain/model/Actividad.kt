package com.lorrovo.frontend.features.rutinas.domain.model

/**
 * Domain model for one activity group inside a routine.
 */
data class Actividad(
    val id: String,
    val nombre: String,
    val orden: Int,
    val duracionEstimadaMinutos: Int? = null,
    val pasos: List<Paso> = emptyList()
)
