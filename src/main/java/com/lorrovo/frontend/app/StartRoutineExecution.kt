/*
 * Starts a routine through the manager and, while the caller's actor is still signed in, publishes
 * the returned snapshot and navigates to the execution screen. A failure shows a status message
 * instead. The same identity check guards the busy-flag reset at the end.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

import java.util.concurrent.CancellationException

internal suspend fun startRoutineExecution(
    manager: EjecucionManager,
    routine: Rutina,
    actor: String,
    nav: NavHostController,
    session: SessionProvider,
    currentExecution: MutableState<EjecucionSnapshot?>,
    status: MutableState<String?>,
    executionBusy: MutableState<Boolean>,
) {
    try {
        val snapshot = manager.iniciar(routine)
        // Results only apply while the same identity is still signed in.
        if (session.identity() == actor) {
            currentExecution.value = snapshot
            nav.navigate("ejecucion")
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops, instead of being reported as a failed
        // start by the generic handler below.
        throw e
    } catch (_: Exception) {
        if (session.identity() == actor) {
            status.value = "No se pudo iniciar la rutina."
        }
    } finally {
        // Runs after success, failure or cancellation, but leaves the busy flag alone if a
        // different identity signed in meanwhile.
        if (session.identity() == actor) executionBusy.value = false
    }
}
