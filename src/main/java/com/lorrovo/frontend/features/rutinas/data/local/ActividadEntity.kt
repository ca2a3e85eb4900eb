package com.lorrovo.frontend.features.rutinas.data.local

/** A row of the `actividades` table as the frontend reads it. */
data class ActividadEntity(
    val id: String,
    val rutinaId: String,
    val nombre: String,
    val orden: Int,
    val duracionEstimadaMinutos: Int?,
)
