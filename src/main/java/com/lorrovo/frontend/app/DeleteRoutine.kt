/*
 * Deletes a routine through the repository and turns the mutation outcome into a status message.
 * It reloads the routine list when the deletion is confirmed or deferred. The caller supplies the
 * Compose state holders. The session identity is read before and after the suspending request, so
 * a response that arrives under a different identity writes nothing to that state.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

internal suspend fun deleteRoutine(
    access: ExecutionAccessPolicy,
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
    // Nothing happens, not even a status message, when the session identity differs from the
    // visible one or canManage() is false. For example, identity "b" with visibleIdentity "a"
    // returns at once.
    if (identity != visibleIdentity.value || !access.canManage()) return
    status.value = "Eliminando rutina…"
    val result = repository.eliminar(routine.id)
    // Ignore the result if the session changed while the request was running.
    if (session.identity() != identity) return
    when (result) {
        is MutationResult.Confirmed -> {
            status.value = "Rutina eliminada."
            // The refreshed list receives the identity captured before the request, not a fresh
            // read.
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
        // A deletion deferred until the current execution ends still reloads the list like a
        // confirmed one; only the message differs.
        MutationResult.PendingDeletion -> {
            status.value = "Se eliminará al terminar la ejecución actual."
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
        // Offline, uncertain and rejected outcomes only set a message and leave the list and the
        // detailed routine untouched.
        MutationResult.Offline ->
            status.value = "Necesitás conexión para eliminar."

        MutationResult.Uncertain ->
            status.value = "No se confirmó la eliminación. Revisá el estado antes de reintentar."

        is MutationResult.Rejected -> status.value = "No se pudo eliminar (HTTP ${result.statusCode})."
    }
}
