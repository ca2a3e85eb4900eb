package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

/**
 * Runs after a session event: clears guest execution data when signed out, then drops the current
 * execution and reloads routines.
 */
internal suspend fun refreshRoutinesOnSessionRetry(
    sessionProvider: SessionProvider,
    ejecucionManager: EjecucionManager,
    navController: NavHostController,
    currentExecution: MutableState<EjecucionSnapshot?>,
    routinesRepository: RutinasRepository,
    routines: MutableState<List<Rutina>>,
    detailedRoutine: MutableState<Rutina?>,
) {
    // Captured before guest cleanup so a session switch during cleanup can be detected.
    val sessionAtRequest = sessionProvider.identity()
    if (sessionProvider.usuarioActual() == null) {
        ejecucionManager.limpiarInvitado()
    }
    // Stop if the session changed while guest data was being cleared.
    if (sessionProvider.identity() != sessionAtRequest) {
        return
    }
    // Cleared before navigating back so nothing shows a stale execution.
    currentExecution.value = null
    navController.popBackStack()
    routines.value = refreshRoutines(
        routinesRepository,
        sessionProvider,
        routines,
        detailedRoutine,
        navController,
        sessionAtRequest,
    )
}
