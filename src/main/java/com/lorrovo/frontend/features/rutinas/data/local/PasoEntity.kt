package com.lorrovo.frontend.features.rutinas.data.local

/** A row of the `pasos` table as the frontend reads it. */
data class PasoEntity(
    val id: String,
    val actividadId: String,
    val nombre: String,
    val orden: Int,
    val duracionMinutos: Int?,
    val pictogramaRef: String?,
    val recursoAudio: String?,
)
