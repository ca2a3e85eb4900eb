package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

private suspend fun deleteRoutine(
    access: ExecutionAccessPolicy,
    repository: RutinasRepository,
    routine: Rutina,
    session: SessionProvider,
    visibleIdentity: MutableState<String>,
    status: MutableState<String>,
    routines: MutableState<List<Rutina>>,
    detailedRoutine: MutableState<Rutina?>,
    nav: NavHostController,
) {
    val sessionAtStart = session.identity()
    // Same guard as the other routine actions: a mismatched identity or missing manage rights
    // returns before any status change.
    if (sessionAtStart != visibleIdentity.value || !access.canManage()) return

    status.value = "Eliminando rutina…"
    val result = repository.eliminar(routine.id)
    // Drop the result if the session changed while the request was running
    if (session.identity() != sessionAtStart) return

    when (result) {
        is MutationResult.Confirmed -> {
            status.value = "Rutina eliminada."
            val refreshed = refreshRoutines(repository, session, routines, detailedRoutine, nav, sessionAtStart)
            routines.value = refreshed
        }
        // Unlike archive and duplicate, a pending deletion also reloads the list; removal waits
        // for the current execution to end.
        MutationResult.PendingDeletion -> {
            status.value = "Se eliminará al terminar la ejecución actual."
            val refreshed = refreshRoutines(repository, session, routines, detailedRoutine, nav, sessionAtStart)
            routines.value = refreshed
        }
        MutationResult.Offline ->
            status.value = "Necesitás conexión para eliminar."
        // No reload here: the deletion may have applied, so the user is told to check before
        // retrying.
        MutationResult.Uncertain ->
            status.value = "No se confirmó la eliminación. Revisá el estado antes de reintentar."
        is MutationResult.Rejected ->
            status.value = "No se pudo eliminar (HTTP ${result.statusCode})."
    }
}
