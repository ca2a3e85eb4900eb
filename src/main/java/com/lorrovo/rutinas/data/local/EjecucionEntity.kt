/*
 * Room row for one run of a routine in table ejecuciones, keyed by id, with the current step
 * index, state, start instant and an end instant that may be null.
 */
package com.lorrovo.rutinas.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorrovo.rutinas.domain.model.EstadoEjecucion
import java.time.Instant

@Entity(tableName = "ejecuciones")
data class EjecucionEntity(
    @PrimaryKey val id: String,
    val rutinaId: String,
    val snapshot: String,
    val pasoActualIndex: Int,
    val estado: EstadoEjecucion,
    val esInvitado: Boolean,
    val inicioReal: Instant,
    val finReal: Instant?,
    val usuarioId: String,
)
