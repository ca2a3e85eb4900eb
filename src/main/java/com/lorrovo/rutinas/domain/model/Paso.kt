package com.lorrovo.rutinas.domain.model

data class Paso(
    val id: String,
    val actividadId: String,
    val nombre: String,
    val orden: Int,
    val duracionMinutos: Int? = null,
    val pictogramaRef: String,
    val recursoAudio: String? = null,
)
