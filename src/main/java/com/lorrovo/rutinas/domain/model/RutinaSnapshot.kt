package com.lorrovo.rutinas.domain.model

/**
 * The routine as it was when its execution started.
 */
data class RutinaSnapshot(
    val nombre: String,
    val salteoHabilitado: Boolean,
    val actividades: List<Actividad>,
) {
    /** Steps in execution order: activities by orden, then their steps by orden. */
    fun pasosOrdenados(): List<Paso> =
        actividades.sortedBy { it.orden }.flatMap { actividad -> actividad.pasos.sortedBy { it.orden } }
}
