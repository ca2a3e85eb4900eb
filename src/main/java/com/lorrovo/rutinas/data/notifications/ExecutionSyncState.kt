package com.lorrovo.rutinas.data.notifications

/** Sync status of a local execution with the notification backend, as shown in the history. */
enum class ExecutionSyncState { LOCAL_ONLY, PENDING, CONFIRMED, REJECTED }
