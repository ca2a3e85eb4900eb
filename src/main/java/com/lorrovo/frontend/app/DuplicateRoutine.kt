/*
 * Asks the repository to copy a routine and maps the outcome to a status message, reloading the
 * list only when the copy is confirmed. Like the delete and toggle actions, it captures the
 * session identity first and exits when that identity differs from the visible one. It also drops
 * the response if the identity changed during the request.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

internal suspend fun duplicateRoutine(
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
    if (identity != visibleIdentity.value || !access.canManage()) return
    status.value = "Duplicando rutina…"
    val result = repository.duplicar(routine.id)
    // Ignore the result if the session changed while the request was running.
    if (session.identity() != identity) return
    when (result) {
        is MutationResult.Confirmed -> {
            status.value = "Se creó una copia independiente."
            // The list is reloaded so that it can include the new copy.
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
        // Unlike deletion, a pending-deletion outcome here does not reload the list; only the
        // message changes.
        MutationResult.PendingDeletion ->
            status.value = "La copia quedó pendiente de eliminación."

        // Offline, uncertain and rejected outcomes leave the list as it was. A rejection embeds
        // the status code, so 403 yields "(HTTP 403)".
        MutationResult.Offline ->
            status.value = "Necesitás conexión para duplicar."

        MutationResult.Uncertain ->
            status.value = "No se pudo confirmar la copia. Revisá el listado antes de reintentar."

        is MutationResult.Rejected -> status.value = "No se pudo duplicar (HTTP ${result.statusCode})."
    }
}
