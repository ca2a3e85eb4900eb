/*
 * Loads the routine list for the current session into Compose state and, for a user with role
 * USUARIO, resumes a pending execution. The identity captured at entry is rechecked after each
 * suspending step, and a mismatch stops further writes. Guest sessions first run limpiarInvitado
 * before listing.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import com.lorrovo.frontend.core.auth.ModoSesion
import com.lorrovo.frontend.core.auth.Rol
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.RutinasResult
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

internal suspend fun loadRoutines(
    session: SessionProvider,
    executionManager: EjecucionManager,
    repository: RutinasRepository,
    status: MutableState<String?>,
    routines: MutableState<List<Rutina>>,
    pendingExecution: MutableState<EjecucionSnapshot?>
) {
    val owner = session.identity()
    status.value = "Cargando rutinas…"
    if (session.modo() == ModoSesion.INVITADO) executionManager.limpiarInvitado()
    // Results are dropped if the session changed while suspended.
    if (session.identity() != owner) return
    val result = repository.listar()
    if (session.identity() != owner) return

    when (result) {
        is RutinasResult.Success -> {
            routines.value = result.value
            // A cached success keeps an informational message, while a fresh success sets status
            // to null.
            status.value = if (result.enCacheLocal) {
                "Mostrando las rutinas descargadas en este dispositivo."
            } else {
                null
            }
        }
        is RutinasResult.Failure -> status.value = result.message
    }

    // This is null when there is no current user or the role is not USUARIO; reanudar is then
    // skipped and pendingExecution is overwritten with null.
    val resumed = session.usuarioActual()?.takeIf { it.rol == Rol.USUARIO }
        ?.let { executionManager.reanudar(it.uid) }
    // A mismatch here skips only this assignment, and the routines and status already written
    // stay.
    if (session.identity() == owner) pendingExecution.value = resumed
}
