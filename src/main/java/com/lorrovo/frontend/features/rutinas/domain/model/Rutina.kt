/*
 * Models a routine with its owner, scheduled days, optional start time, state and activities.
 * pasosOrdenados flattens the activities' steps into one list, ordering activities and then each
 * activity's steps by orden.
 */
package com.lorrovo.frontend.features.rutinas.domain.model

data class Rutina(
    val id: String,
    val ownerUid: String,
    val tipo: String,
    val nombre: String,
    val descripcion: String? = null,
    val dias: List<Int> = emptyList(),
    val horaInicio: String? = null,
    val estado: EstadoRutina = EstadoRutina.ACTIVA,
    val salteoHabilitado: Boolean = false,
    val pendienteEliminacion: Boolean = false,
    val version: Long = 1L,
    val fechaCreacion: Long = 0L,
    val fechaActualizacion: Long = 0L,
    val actividades: List<Actividad> = emptyList(),
)

/** Pasos de la rutina en orden lineal, atravesando actividades por su `orden`. */
fun Rutina.pasosOrdenados(): List<Paso> =
    actividades.sortedBy { it.orden }.flatMap { actividad -> actividad.pasos.sortedBy { it.orden } }
