/*
 * Switches a routine's active state through the repository, but only for the signed-in identity
 * that the screen is showing and only when the access policy allows managing. A progress message
 * is shown while the request runs. Afterwards each MutationResult maps to a status. Only a
 * confirmed change clears the status and replaces the routine list with what refreshRoutines
 * returns.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

private suspend fun toggleRoutineActive(
    access: ExecutionAccessPolicy,
    active: Boolean,
    repository: RutinasRepository,
    routine: Rutina,
    session: SessionProvider,
    visibleIdentity: MutableState<String?>,
    status: MutableState<String?>,
    routines: MutableState<List<Rutina>>,
    detailedRoutine: MutableState<Rutina?>,
    nav: NavHostController,
) {
    val actor = session.identity()
    // Returns silently, with no status and no request, when the session and the visible identity
    // differ or management is not allowed.
    if (actor != visibleIdentity.value || !access.canManage()) return
    status.value = if (active) "Activando rutina…" else "Desactivando rutina…"
    val result = repository.cambiarEstado(routine.id, active)
    // Drop the outcome if the session changed while the request was running.
    if (session.identity() != actor) return
    when (result) {
        is MutationResult.Confirmed -> {
            status.value = null
            // The actor captured before the request is passed on, so the reload is tied to the
            // identity that made the change.
            routines.value = refreshRoutines(
                repository,
                session,
                routines,
                detailedRoutine,
                nav,
                actor,
            )
        }

        MutationResult.PendingDeletion ->
            status.value = "La rutina quedó pendiente de eliminación."

        MutationResult.Offline ->
            status.value = "Necesitás conexión para cambiar el estado."

        // Unlike the Offline case, this outcome tells the user to check the remote state before
        // retrying.
        MutationResult.Uncertain ->
            status.value = "No se confirmó el cambio. Revisá el estado remoto antes de reintentar."

        is MutationResult.Rejected ->
            status.value = "No se pudo cambiar el estado (HTTP ${result.statusCode})."
    }
}
