@file:JvmName("RutinaKt")

package com.lorrovo.frontend.features.rutinas.domain.model

/** Pasos de la rutina en orden lineal, atravesando actividades por su `orden`. */
fun Rutina.pasosOrdenados(): List<Paso> =
    actividades.sortedBy { it.orden }.flatMap { actividad -> actividad.pasos.sortedBy { it.orden } }
