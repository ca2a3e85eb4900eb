/*
 * One page of history entries, whether more may remain, and whether it came from cache.
 */
package com.lorrovo.frontend.features.rutinas.data

data class ExecutionHistoryPage(
    val entries: List<ExecutionHistoryEntry>,
    val hasMore: Boolean,
    val fromCache: Boolean,
)
