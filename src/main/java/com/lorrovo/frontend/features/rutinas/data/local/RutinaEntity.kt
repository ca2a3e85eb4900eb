package com.lorrovo.frontend.features.rutinas.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entidad de base de datos para la tabla `rutinas`.
 */
@Entity(tableName = "rutinas")
data class RutinaEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "usuarioId") val ownerUid: String,
    val tipo: String,
    val nombre: String,
    val descripcion: String?,
    @ColumnInfo(name = "dias") val diasJson: String,        // JSON array → ej. "[0,1,2,3,4]"
    val horaInicio: String?,
    val estado: String,
    val salteoHabilitado: Boolean,
    val pendienteEliminacion: Boolean,
    val version: Long,
    val fechaCreacion: Long,
    val fechaActualizacion: Long
)
