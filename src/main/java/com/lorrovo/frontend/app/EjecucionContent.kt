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
import com.lorrovo.frontend.features.rutinas.ui.EjecucionScreen
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drives the routine execution screen and routes its step actions through one busy flag, so that
 * only one change runs at a time.
 */
internal class EjecucionContent(private val session: SessionProvider,
    private val executionManager: EjecucionManager,
    private val scope: CoroutineScope,
    private val nav: NavHostController,
    private val repository: RutinasRepository,
    private val detailedRoutineState: MutableState<Rutina?>,
    private val visibleIdentityState: MutableState<String?>,
    private val access: ExecutionAccessPolicy,
    private val stepHelp: suspend (String) -> StepHelpContent,
    private val currentExecutionState: MutableState<EjecucionSnapshot?>,
    private val executionBusyState: MutableState<Boolean>,
    private val routinesState: MutableState<List<Rutina>>,
    private val executionMessageState: MutableState<String?>,
    ) {

    /**
     * Runs an action against the current snapshot. It only applies the result while the session
     * that started it is still the active one.
     */
    private fun updateExecution(action: suspend (EjecucionSnapshot) -> EjecucionSnapshot) {
        // Ignored while another change is running, when the visible identity is not the session's
        // own, or when the policy forbids execution.
        if (!executionBusyState.value && visibleIdentityState.value == session.identity() && access.canExecute()) {
            // With no snapshot nothing happens, and the busy flag stays untouched.
            val snapshot = currentExecutionState.value ?: return
            val actor = session.identity()
            // Set before launching, so a second tap that comes before the coroutine starts is
            // already rejected.
            executionBusyState.value = true
            scope.launch {
                // Results are only applied while the same session identity is still active.
                try {
                    // The action gets the snapshot taken at tap time, not one read after
                    // suspension.
                    val updated = action(snapshot)
                    if (session.identity() == actor) {
                        currentExecutionState.value = updated
                        executionMessageState.value = null
                    }
                } catch (exception: CancellationException) {
                    // Cancellation is rethrown so it ends the coroutine instead of showing up as a
                    // failed change.
                    throw exception
                } catch (exception: Exception) {
                    if (session.identity() == actor) {
                        executionMessageState.value = "No se pudo confirmar el cambio. El paso sigue disponible."
                    }
                } finally {
                    // Only the launching session clears the flag, so a result from a previous
                    // session never touches this session's state.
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
        val actions = remember(session, executionManager) {
            loadExecutionAction(session, currentExecutionState, executionManager)
        }
        // The load restarts whenever the visible identity changes.
        LaunchedEffect(visibleIdentity, block = actions)
        val execution = currentExecutionState.value
        // Until a snapshot exists nothing is drawn, and the back handler is not registered.
        if (execution == null) return
        BackHandler {
            // Back is ignored while a change is running.
            if (!executionBusyState.value) scope.launch {
                backToRoutineAction(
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
        // The scope id joins the session identity and the execution id, so "u1:7" and "u2:7" stay
        // separate.
        EjecucionScreen(ejecucion = execution.rutina, pasoActual = execution.pasoActual, pasosConfirmados = execution.pasosConfirmados, finalizada = execution.finalizada, onConfirmarPaso = remember(
            visibleIdentityState,
            session,
            access,
            scope,
            executionManager
        ) {
            {
                updateExecution(confirmStepAction(executionManager))
            }
        }, onSaltarPaso = remember(
            visibleIdentityState,
            session,
            access,
            scope,
            executionManager
        ) {
            {
                updateExecution(skipStepAction(executionManager))
            }
        }, pausada = execution.pausada, onFinalizar = remember(
            visibleIdentityState,
            session,
            access,
            scope,
            executionManager
        ) {
            {
                updateExecution(finishStepAction(executionManager))
            }
        }, onVolverDetalle = remember(scope, session, executionManager, nav, repository, detailedRoutineState) {
            {
                if (!executionBusyState.value) scope.launch {
                    loadRoutineDetailAction(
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
        }, onVolverLista = remember(scope, session, executionManager, nav, repository, detailedRoutineState) {
            {
                if (!executionBusyState.value) scope.launch {
                    loadRoutineListAction(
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
        }, onAyudaPaso = remember(nav) {
            {
                nav.navigate("ayuda-contactos")
            }
        }, loading = executionBusyState.value, mensajeError = executionMessageState.value, scopeId = "${session.identity()}:${execution.ejecucionId}", getAyudaResponse = stepHelp)
    }
}
