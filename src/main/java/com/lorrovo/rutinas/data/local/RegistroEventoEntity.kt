/*
 * Room row for one event of a run in table registros_evento, with its type, an optional step id
 * and its moment.
 */
package com.lorrovo.rutinas.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorrovo.rutinas.domain.model.TipoEvento
import java.time.Instant

@Entity(tableName = "registros_evento")
data class RegistroEventoEntity(
    @PrimaryKey val id: String,
    val ejecucionId: String,
    val tipo: TipoEvento,
    val pasoId: String?,
    val momento: Instant,
)
