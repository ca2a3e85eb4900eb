/*
 * Activates or deactivates a routine according to the active flag, sends that state to the
 * repository and maps the outcome to a status message. The session identity is captured before the
 * request and compared again afterwards, so a reply that arrives after the identity changed alters
 * nothing.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

internal suspend fun toggleRoutineState(
    access: ExecutionAccessPolicy,
    active: Boolean,
    repository: RutinasRepository,
    routine: Rutina,
    session: SessionProvider,
    visibleIdentity: MutableState<String>,
    status: MutableState<String?>,
    routines: MutableState<List<Rutina>>,
    detailedRoutine: MutableState<Rutina?>,
    nav: NavHostController,
) {
    val identity = session.identity()
    // Identity mismatch or a false canManage() exits silently without touching the status.
    if (identity != visibleIdentity.value || !access.canManage()) return
    // The in-progress text follows the same flag that is sent, so the message matches the
    // requested direction.
    status.value = if (active) "Activando rutina…" else "Desactivando rutina…"
    val result = repository.cambiarEstado(routine.id, active)
    // Ignore the result if the session changed while the request was running.
    if (session.identity() != identity) return
    when (result) {
        is MutationResult.Confirmed -> {
            // A confirmed change clears the message instead of announcing success, then reloads
            // the list with the captured identity.
            status.value = null
            routines.value =
                refreshRoutines(
                    repository,
                    session,
                    routines,
                    detailedRoutine,
                    nav,
                    identity,
                )
        }
        // Only a confirmed change reloads; pending deletion, offline, uncertain and rejected
        // outcomes just set the message.
        MutationResult.PendingDeletion ->
            status.value = "La rutina quedó pendiente de eliminación."

        MutationResult.Offline ->
            status.value = "Necesitás conexión para cambiar el estado."

        MutationResult.Uncertain ->
            status.value = "No se confirmó el cambio. Revisá el estado remoto antes de reintentar."

        is MutationResult.Rejected ->
            status.value = "No se pudo cambiar el estado (HTTP ${result.statusCode})."
    }
}
