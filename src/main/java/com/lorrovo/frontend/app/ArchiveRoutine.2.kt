package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

private suspend fun archiveRoutine(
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
    // Captured before the request so the check after it can detect a user switch.
    val sessionAtStart = session.identity()
    // Skip silently, without touching status, when the shown identity is not the session's or the
    // user cannot manage routines.
    if (sessionAtStart != visibleIdentity.value || !access.canManage()) return

    status.value = "Archivando rutina…"
    val result = repository.archivar(routine.id)
    // Drop the result if the session changed while the request was running
    if (session.identity() != sessionAtStart) return

    when (result) {
        is MutationResult.Confirmed -> {
            status.value = "Rutina archivada. La ejecución actual, si existe, conserva su versión inicial."
            // Only a confirmed archive reloads the list, using the session captured at the start.
            val refreshed = refreshRoutines(repository, session, routines, detailedRoutine, nav, sessionAtStart)
            routines.value = refreshed
        }
        MutationResult.PendingDeletion ->
            status.value = "La rutina quedó pendiente de eliminación."
        MutationResult.Offline ->
            status.value = "Necesitás conexión para archivar."
        // The archive may or may not have applied, so the list is left alone.
        MutationResult.Uncertain ->
            status.value = "No se confirmó el archivado. Revisá el listado antes de reintentar."
        is MutationResult.Rejected ->
            status.value = "No se pudo archivar (HTTP ${result.statusCode})."
    }
}
