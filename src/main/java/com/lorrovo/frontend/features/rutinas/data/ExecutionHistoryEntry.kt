/*
 * One finished routine execution, with start and completion times in epoch milliseconds and a sync
 * state that defaults to confirmed.
 */
package com.lorrovo.frontend.features.rutinas.data

import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.data.notifications.ExecutionSyncState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

data class ExecutionHistoryEntry(
    val id: String,
    val routine: Rutina,
    val startedAt: Long,
    val completedAt: Long,
    val syncState: ExecutionSyncState = ExecutionSyncState.CONFIRMED,
) {
    /**
     * Clamped at zero, so a completion stamped before its start gives a duration of 0 instead of a
     * negative value.
     */
    val durationMillis: Long get() = (completedAt - startedAt).coerceAtLeast(0)

    fun completedOn(zone: ZoneId = ZoneId.systemDefault()): LocalDate =
        Instant.ofEpochMilli(completedAt).atZone(zone).toLocalDate()
}
