package com.lorrovo.frontend.features.rutinas.data.local

import androidx.room.ColumnInfo

/**
 * A row of the `ejecuciones` table as the frontend reads it. updatedAt is kept in the finReal
 * column: the time of the last change, which is the end time once estado is FINALIZADA.
 */
data class EjecucionEntity(
    @ColumnInfo(name = "id") val ejecucionId: String,
    @ColumnInfo(name = "usuarioId") val ownerUid: String?,
    val rutinaId: String,
    @ColumnInfo(name = "snapshot") val snapshotJson: String,
    @ColumnInfo(name = "pasoActualIndex") val pasoActual: Int,
    val estado: String,
    val esInvitado: Boolean,
    @ColumnInfo(name = "inicioReal") val startedAt: Long,
    @ColumnInfo(name = "finReal") val updatedAt: Long,
)
