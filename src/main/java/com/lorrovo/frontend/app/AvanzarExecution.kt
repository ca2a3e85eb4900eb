/*
 * Moves a routine execution forward by calling EjecucionManager.avanzar with the snapshot's own
 * ejecucionId, returning the manager's snapshot or null.
 */
package com.lorrovo.frontend.app

import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot

internal suspend fun avanzarExecution(
    ejecucionManager: EjecucionManager,
    snapshot: EjecucionSnapshot,
): EjecucionSnapshot? {
    return ejecucionManager.avanzar(snapshot.ejecucionId, snapshot)
}
