package com.lorrovo.frontend.features.rutinas.data.local

import androidx.room.ColumnInfo

/** A row of the `registros_evento` table as the frontend reads it. */
data class EventoEjecucionEntity(
    val id: String,
    val ejecucionId: String,
    val tipo: String,
    @ColumnInfo(name = "pasoId") val stepId: String?,
    val momento: Long,
)
