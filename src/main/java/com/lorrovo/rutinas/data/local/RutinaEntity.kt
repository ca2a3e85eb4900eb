package com.lorrovo.rutinas.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorrovo.rutinas.domain.model.EstadoRutina
import com.lorrovo.rutinas.domain.model.TipoRutina
import java.time.Instant

@Entity(tableName = "rutinas")
data class RutinaEntity(
    @PrimaryKey val id: String,
    val tipo: TipoRutina,
    val nombre: String,
    val descripcion: String?,
    val dias: List<Int>,
    val horaInicio: String?,
    val estado: EstadoRutina,
    val salteoHabilitado: Boolean,
    val pendienteEliminacion: Boolean,
    val version: Long,
    val fechaCreacion: Instant,
    val fechaActualizacion: Instant,
    @ColumnInfo(name = "usuarioId") val ownerUid: String,
)
