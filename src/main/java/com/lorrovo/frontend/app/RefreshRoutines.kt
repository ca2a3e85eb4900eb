/*
 * Reloads the routine list and keeps the open detail in step with it. The selected routine is
 * swapped for its reloaded copy, and the detail screen closes when that copy is gone.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.RutinasResult
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

// Returns the current list unchanged when the session changed while loading.
internal suspend fun refreshRoutines(
    repository: RutinasRepository,
    session: SessionProvider,
    routines: MutableState<List<Rutina>>,
    detailedRoutine: MutableState<Rutina?>,
    nav: NavHostController,
    requestIdentity: String,
): List<Rutina> {
    val result = repository.listar()
    if (session.identity() != requestIdentity) return routines.value
    val loaded = if (result is RutinasResult.Success) result.value else null
    // A failed load also keeps the current list.
    if (loaded == null) return routines.value
    // A routine counts as selected only if it still matches, by id and owner, a routine of the
    // list shown before the load.
    val selected = detailedRoutine.value?.takeIf { current ->
        routines.value.any { it.id == current.id && it.ownerUid == current.ownerUid }
    }
    if (selected != null) {
        detailedRoutine.value = loaded.firstOrNull { it.id == selected.id && it.ownerUid == selected.ownerUid }
        // Null here means the reloaded list no longer holds it.
        if (detailedRoutine.value == null && nav.currentDestination?.route == "detalle") {
            nav.popBackStack()
        }
    }
    return loaded
}
