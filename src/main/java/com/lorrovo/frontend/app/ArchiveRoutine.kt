/*
 * Archives one routine through the repository and turns the outcome into a status message. The
 * session identity is captured first, and the function returns before writing any state when that
 * identity differs from visibleIdentity or the access policy denies management. Only a confirmed
 * archive replaces the routine list through refreshRoutines.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

internal suspend fun archiveRoutine(
    access: ExecutionAccessPolicy,
    repository: RutinasRepository,
    routine: Rutina,
    session: SessionProvider,
    visibleIdentity: MutableState<String>,
    status: MutableState<String?>,
    routines: MutableState<List<Rutina>>,
    detailedRoutine: MutableState<Rutina?>,
    nav: NavHostController
) {
    val owner = session.identity()
    // For example, if visibleIdentity holds "a" while the session reports "b", status keeps its
    // previous text and the repository is never called.
    if (owner != visibleIdentity.value || !access.canManage()) return
    status.value = "Archivando rutina…"
    val result = repository.archivar(routine.id)
    // Results are dropped if the session changed while suspended.
    if (session.identity() != owner) return
    // Each MutationResult case sets its own message, and only Confirmed touches routines;
    // detailedRoutine and nav are otherwise only handed to refreshRoutines.
    when (result) {
        is MutationResult.Confirmed -> {
            status.value = "Rutina archivada. La ejecución actual, si existe, conserva su versión inicial."
            routines.value = refreshRoutines(
                repository,
                session,
                routines,
                detailedRoutine,
                nav,
                owner
            )
        }
        MutationResult.PendingDeletion -> status.value = "La rutina quedó pendiente de eliminación."
        MutationResult.Offline -> status.value = "Necesitás conexión para archivar."
        MutationResult.Uncertain ->
            status.value = "No se confirmó el archivado. Revisá el listado antes de reintentar."
        is MutationResult.Rejected -> status.value = "No se pudo archivar (HTTP ${result.statusCode})."
    }
}
