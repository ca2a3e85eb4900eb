/*
 * Room row in "actividades", linked to a routine by rutinaId; duracionEstimadaMinutos may be null.
 */
package com.lorrovo.rutinas.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "actividades")
data class ActividadEntity(
    @PrimaryKey val id: String,
    val rutinaId: String,
    val nombre: String,
    val orden: Int,
    val duracionEstimadaMinutos: Int?,
)
