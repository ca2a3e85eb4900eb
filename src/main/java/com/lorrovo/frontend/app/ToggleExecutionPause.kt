/*
 * Switches a routine execution between paused and running. A snapshot with pausada set is resumed,
 * and any other snapshot is paused. The manager's resulting snapshot, or null, is passed back
 * unchanged.
 */
package com.lorrovo.frontend.app

import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot

internal suspend fun toggleExecutionPause(
    ejecucionManager: EjecucionManager,
    snapshot: EjecucionSnapshot,
): EjecucionSnapshot? {
    return if (snapshot.pausada) {
        ejecucionManager.reanudarEjecucion(snapshot.ejecucionId, snapshot)
    } else {
        ejecucionManager.pausar(snapshot.ejecucionId, snapshot)
    }
}
