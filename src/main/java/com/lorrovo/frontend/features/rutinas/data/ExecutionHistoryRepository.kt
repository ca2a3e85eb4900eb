package com.lorrovo.frontend.features.rutinas.data

import com.lorrovo.rutinas.data.notifications.ExecutionSyncState

// Una entrada confirmada no se reemplaza por otra que aún no lo está.
fun mergeHistoryEntries(
    current: List<ExecutionHistoryEntry>,
    incoming: List<ExecutionHistoryEntry>,
): List<ExecutionHistoryEntry> {
    val merged = current.associateBy { it.id }.toMutableMap()
    incoming.forEach { entry ->
        val existing = merged[entry.id]
        // Replaces unless the existing entry is CONFIRMED and the incoming one is not; new ids are
        // always added.
        if (
            existing?.syncState != ExecutionSyncState.CONFIRMED ||
            entry.syncState == ExecutionSyncState.CONFIRMED
        ) {
            merged[entry.id] = entry
        }
    }
    // Newest completion first; id breaks ties so order is deterministic.
    return merged.values.sortedWith(
        compareByDescending<ExecutionHistoryEntry> { it.completedAt }
            .thenBy { it.id },
    )
}
