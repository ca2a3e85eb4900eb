/*
 * Restores an unfinished routine execution into the shared execution state, but only for an
 * account with the user role and only when no execution is held yet.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState

import com.lorrovo.frontend.core.auth.Rol
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot

internal suspend fun resumeExecution(
    session: SessionProvider,
    currentExecutionState: MutableState<EjecucionSnapshot?>,
    executionManager: EjecucionManager,
) {
    // An execution is already open, so there is nothing to resume.
    if (currentExecutionState.value != null) return
    // Tutors and signed-out sessions return without resuming anything.
    val ownerUid = session.usuarioActual()
        ?.takeIf { it.rol == Rol.USUARIO }?.uid ?: return
    // The identity is captured before the suspending call so it can be compared once reanudar
    // returns.
    val ownerIdentity = session.identity()
    val resumed = executionManager.reanudar(ownerUid)
    // Drop the result if the signed-in account changed, or an execution was opened, while
    // resuming.
    if (session.identity() == ownerIdentity && currentExecutionState.value == null) {
        // resumed may be null, which leaves the state empty.
        currentExecutionState.value = resumed
    }
}
