package com.lorrovo.rutinas.domain.model

import java.time.Instant

data class Rutina(
    val id: String,
    val tipo: TipoRutina,
    val nombre: String,
    val descripcion: String? = null,
    val dias: List<Int> = emptyList(),
    val horaInicio: String? = null,
    val estado: EstadoRutina = EstadoRutina.ACTIVA,
    val salteoHabilitado: Boolean = false,
    val pendienteEliminacion: Boolean = false,
    val version: Long = 1L,
    val fechaCreacion: Instant = Instant.now(),
    val fechaActualizacion: Instant = Instant.now(),
    val actividades: List<Actividad> = emptyList(),
)
