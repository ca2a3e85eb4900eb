/*
 * Room row for a step in table pasos, tied to an activity by actividadId and sorted by orden.
 */
package com.lorrovo.rutinas.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pasos")
data class PasoEntity(
    @PrimaryKey val id: String,
    val actividadId: String,
    val nombre: String,
    val orden: Int,
    val duracionMinutos: Int?,
    val pictogramaRef: String,
    val recursoAudio: String?,
)
