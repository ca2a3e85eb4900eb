package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

private suspend fun duplicateRoutine(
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
    // The guard runs before the status line, so a blocked call leaves the screen unchanged.
    if (sessionAtStart != visibleIdentity.value || !access.canManage()) return

    status.value = "Duplicando rutina…"
    val result = repository.duplicar(routine.id)
    // Drop the result if the session changed while the request was running
    if (session.identity() != sessionAtStart) return

    when (result) {
        is MutationResult.Confirmed -> {
            status.value = "Se creó una copia independiente."
            // Only a confirmed copy reloads the list, using the session captured at the start.
            val refreshed = refreshRoutines(repository, session, routines, detailedRoutine, nav, sessionAtStart)
            routines.value = refreshed
        }
        // Here pending deletion refers to the copy, and the list is not reloaded.
        MutationResult.PendingDeletion ->
            status.value = "La copia quedó pendiente de eliminación."
        MutationResult.Offline ->
            status.value = "Necesitás conexión para duplicar."
        // Retrying after an unconfirmed copy could leave two copies, hence the prompt to check the
        // list first.
        MutationResult.Uncertain ->
            status.value = "No se pudo confirmar la copia. Revisá el listado antes de reintentar."
        is MutationResult.Rejected ->
            status.value = "No se pudo duplicar (HTTP ${result.statusCode})."
    }
}
