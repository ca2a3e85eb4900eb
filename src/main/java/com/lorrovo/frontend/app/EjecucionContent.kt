/*
 * Drives the routine execution screen for the active session. On display it resumes any pending
 * execution into shared state, then renders RoutineExecutionScreen from the current snapshot. The
 * previous, next, skip and pause actions all pass through updateExecution, which runs the manager
 * call in the supplied scope, uses the busy flag to block overlapping calls, and drops results if
 * the session identity changed meanwhile. Back, exit and finish each call
 * refreshRoutinesOnSession, but only when not busy. Every MutableState here is owned and observed
 * by the caller, so writes are visible outside this class.
 */
package com.lorrovo.frontend.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.StepHelpContent
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.domain.model.pasosOrdenados
import com.lorrovo.frontend.features.rutinas.ui.RoutineExecutionScreen
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EjecucionContent(private val session: SessionProvider,
    private val executionManager: EjecucionManager,
    private val scope: CoroutineScope,
    private val nav: NavHostController,
    private val repository: RutinasRepository,
    private val detailedRoutineState: MutableState<Rutina?>,
    private val visibleIdentityState: MutableState<String>,
    private val access: ExecutionAccessPolicy,
    private val stepHelp: suspend (String) -> StepHelpContent,
    private val currentExecutionState: MutableState<EjecucionSnapshot?>,
    private val executionBusyState: MutableState<Boolean>,
    private val routinesState: MutableState<List<Rutina>>,
    private val executionMessageState: MutableState<String?>,
    ) {

    /**
     * Starts work only when nothing is busy, the visible identity equals the current session
     * identity, and the policy allows execution. A null snapshot returns before the busy flag is
     * touched. The action receives the snapshot captured here, not state written later.
     */
    private fun updateExecution(action: suspend (EjecucionSnapshot) -> EjecucionSnapshot) {
        if (!executionBusyState.value && visibleIdentityState.value == session.identity() && access.canExecute()) {
            val snapshot = currentExecutionState.value ?: return
            val actor = session.identity()
            // Busy is set synchronously before launching, so a second tap arriving before the
            // coroutine runs fails the check above instead of starting a parallel call.
            executionBusyState.value = true
            scope.launch {
                // Results are only applied while the same session identity is still active.
                try {
                    val updated = action(snapshot)
                    if (session.identity() == actor) {
                        currentExecutionState.value = updated
                        executionMessageState.value = null
                    }
                } catch (exception: CancellationException) {
                    // Cancellation is rethrown so it ends the coroutine normally rather than
                    // showing the error message; the finally block still runs.
                    throw exception
                } catch (exception: Exception) {
                    if (session.identity() == actor) {
                        executionMessageState.value = "No se pudo confirmar el cambio. El paso sigue disponible."
                    }
                } finally {
                    // Like the result and the message, the busy flag is only written back for the
                    // identity that started the call.
                    if (session.identity() == actor) {
                        executionBusyState.value = false
                    }
                }
            }
        }
    }

    @Composable
    internal operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        val visibleIdentity = visibleIdentityState.value
        // Remembering the resume lambda keeps it stable across recompositions. The effect is keyed
        // on the visible identity, so an identity change cancels the running resume and starts a
        // new one.
        val actions = remember(session, executionManager) {
            loadExecutionAction(session, currentExecutionState, executionManager)
        }
        LaunchedEffect(visibleIdentity, block = actions)
        val execution = currentExecutionState.value
        // Until a snapshot exists, nothing is drawn and no back handler is installed.
        if (execution == null) return
        // Back is always intercepted here; while busy, the press is consumed and does nothing.
        BackHandler {
            if (!executionBusyState.value) scope.launch {
                refreshRoutinesOnSession(
                    session,
                    executionManager,
                    nav,
                    currentExecutionState,
                    repository,
                    routinesState,
                    detailedRoutineState
                )
            }
        }
        // onPrevious and onPause are recreated on each recomposition. When the manager call yields
        // null, `?: it` keeps the current snapshot unchanged.
        RoutineExecutionScreen(rutina = execution.rutina, pasoActual = execution.pasoActual, confirmados = execution.pasosConfirmados, finalizada = execution.finalizada, onPrevious = {
            updateExecution { retrocederExecution(executionManager, it) ?: it }
        }, onNext = remember(
            visibleIdentityState,
            session,
            access,
            scope,
            executionManager
        ) {
            {
                // The last step's confirmation finishes the routine.
                val last = currentExecutionState.value?.let { it.pasoActual >= it.rutina.pasosOrdenados().lastIndex } == true
                // Whether this is the last step is read from current state at tap time. With three
                // ordered steps, lastIndex is 2, so pasoActual 2 selects the finish action and
                // pasoActual 1 selects the confirm action.
                updateExecution(if (last) finishStepAction(executionManager) else confirmStepAction(executionManager))
            }
        }, onSkip = remember(
            visibleIdentityState,
            session,
            access,
            scope,
            executionManager
        ) {
            {
                // Skipping goes through the same busy and identity guards as the other step
                // actions.
                updateExecution(skipStepAction(executionManager))
            }
        }, paused = execution.pausada, onPause = {
            updateExecution { toggleExecutionPause(executionManager, it) ?: it }
        }, onExit = remember(scope, session, executionManager, nav, repository, detailedRoutineState) {
            {
                // Exit and finish do nothing while a step update is still in flight.
                if (!executionBusyState.value) scope.launch {
                    refreshRoutinesOnSession(
                        session,
                        executionManager,
                        nav,
                        currentExecutionState,
                        repository,
                        routinesState,
                        detailedRoutineState
                    )
                }
            }
        }, onFinish = remember(scope, session, executionManager, nav, repository, detailedRoutineState) {
            {
                if (!executionBusyState.value) scope.launch {
                    refreshRoutinesOnSession(
                        session,
                        executionManager,
                        nav,
                        currentExecutionState,
                        repository,
                        routinesState,
                        detailedRoutineState
                    )
                }
            }
        }, onContacts = remember(nav) {
            {
                // Opening contacts has no busy or identity check and navigates immediately.
                nav.navigate("ayuda-contactos")
            }
        }, busy = executionBusyState.value, message = executionMessageState.value, routineKey = "${session.identity()}:${execution.ejecucionId}", fetchStepHelp = stepHelp)
    }
}

/** Resumes the session's pending execution when none is in memory. */
private fun loadExecutionAction(
    session: SessionProvider,
    currentExecutionState: MutableState<EjecucionSnapshot?>,
    executionManager: EjecucionManager,
): suspend CoroutineScope.() -> Unit = { resumeExecution(session, currentExecutionState, executionManager) }

/**
 * Advances through avanzarExecution; a null result leaves the snapshot as it was.
 */
private fun confirmStepAction(executionManager: EjecucionManager): suspend (EjecucionSnapshot) -> EjecucionSnapshot =
    { avanzarExecution(executionManager, it) ?: it }

/**
 * Chosen by onNext when the current step is the last one; a null result from avanzarExecution
 * keeps the existing snapshot.
 */
private fun finishStepAction(executionManager: EjecucionManager): suspend (EjecucionSnapshot) -> EjecucionSnapshot =
    { avanzarExecution(executionManager, it) ?: it }

// The screen asks for confirmation before it calls onSkip.
private fun skipStepAction(executionManager: EjecucionManager): suspend (EjecucionSnapshot) -> EjecucionSnapshot =
    { executionManager.omitir(it.ejecucionId, it, confirmacionSinTutor = true) }
