/*
 * Steps a routine execution back by calling EjecucionManager.retroceder with the snapshot's
 * ejecucionId, returning the manager's snapshot or null.
 */
package com.lorrovo.frontend.app

import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot

internal suspend fun retrocederExecution(
    ejecucionManager: EjecucionManager,
    snapshot: EjecucionSnapshot,
): EjecucionSnapshot? {
    return ejecucionManager.retroceder(snapshot.ejecucionId, snapshot)
}
