package com.lorrovo.frontend.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.ModoSesion
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.ui.RutinasScreen
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RutinasScreenRoute(
    private val session: SessionProvider,
    private val executionManager: EjecucionManager,
    private val repository: RutinasRepository,
    private val templates: List<Rutina>,
    private val nav: NavHostController,
    private val access: ExecutionAccessPolicy,
    private val detailedRoutine: MutableState<Rutina?>,
    private val editorDirty: MutableState<Boolean>,
    private val editingRoutine: MutableState<Rutina?>,
    private val editorName: MutableState<String>,
    private val editorDescription: MutableState<String?>,
    private val scope: CoroutineScope,
    private val visibleIdentity: MutableState<String>,
    private val displayName: String,
    private val accountRootRequest: MutableState<Int>,
    private val status: MutableState<String?>,
    private val routines: MutableState<List<Rutina>>,
    private val pendingExecution: MutableState<EjecucionSnapshot?>,
    private val currentExecution: MutableState<EjecucionSnapshot?>,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {

    @Composable
    override fun invoke(
        contentScope: AnimatedContentScope,
        _entry: NavBackStackEntry,
    ) {
        // This is the key of the effect below, so the data reloads whenever it changes.
        val identity = rutinasNavigationIdentity(session)

        // Reloads the routines and the pending execution whenever the session identity changes.
        LaunchedEffect(identity) {
            val loaded = try {
                repository.loadLocal()
            } catch (error: Throwable) {
                // Cancellation is rethrown so that a change of identity, or leaving composition,
                // really stops this effect; any other load failure leaves an empty list.
                if (error is CancellationException) throw error
                emptyList()
            }

            // The load can finish after the session has switched, so the list is only published
            // while the identity is still the one this effect was started for; otherwise the
            // previous identity's routines would overwrite the new ones.
            if (rutinasNavigationIdentity(session) == identity) {
                routines.value = loaded
            }

            executionManager.projectManageable(identity)
            try {
                executionManager.reconcileEligibility(identity)
            } catch (error: Throwable) {
                // Reconciliation failures are ignored so that the pending execution below is still
                // loaded.
                if (error is CancellationException) throw error
            }
            pendingExecution.value = executionManager.loadPending(identity)
        }

        // Null is passed when no user is signed in.
        val historial = if (session.usuarioActual() != null) {
            { nav.navigate("historial") }
        } else {
            null
        }

        // Guests get the fixed templates instead of their loaded routines, and they never get a
        // status message.
        RutinasScreen(
            rutinas = if (session.modo() == ModoSesion.INVITADO) templates else routines.value,
            status = if (session.modo() == ModoSesion.INVITADO) null else status.value,
            onOpenRoutine = { routine ->
                status.value = null
                detailedRoutine.value = routine
                nav.navigate("detalle")
            },
            onNewRoutine = {
                editorDirty.value = false
                editingRoutine.value = null
                editorName.value = ""
                editorDescription.value = ""
                status.value = null
                nav.navigate("editor")
            },
            canManage = access.canManage(),
            canExecute = access.canExecute(),
            pendingExecution = pendingExecution.value,
            onOpenPendingExecution = {
                pendingExecution.value?.let { snapshot ->
                    currentExecution.value = snapshot
                    // Navigates only when a pending snapshot exists, and the snapshot is copied
                    // into the current execution before the screen opens.
                    nav.navigate("ejecucion")
                }
            },
            onOpenPictograms = { nav.navigate("pictogramas") },
            onEditRoutine = { routine ->
                editorDirty.value = false
                editingRoutine.value = routine
                editorName.value = routine.nombre
                editorDescription.value = routine.descripcion ?: ""
                status.value = null
                nav.navigate("editor")
            },
            onExecuteRoutine = { routine ->
                scope.launch {
                    // The visible identity is captured before any suspension, so that after the
                    // repository call it can be checked whether the user switched meanwhile.
                    val identity = visibleIdentity.value
                    // A policy error is shown as the status and nothing is started.
                    access.executionError()?.let { message ->
                        status.value = message
                        return@launch
                    }
                    // Without a current user nothing happens and no message is shown.
                    val userId = session.usuarioActual()?.uid ?: return@launch

                    repository.startLocal(userId, routine)
                    // If the visible identity changed while starting, the result belongs to
                    // another identity, so none of the state below is touched.
                    if (visibleIdentity.value != identity) return@launch

                    status.value = null
                    detailedRoutine.value = null
                    routines.value = repository.loadLocal()
                    // Pops the existing routines entry and pushes a fresh one, so the back stack
                    // does not grow with each start and the detail screen is removed from it.
                    nav.navigate("rutinas") {
                        popUpTo("rutinas") {
                            inclusive = true
                        }
                        launchSingleTop = true
                    }
                }
            },
            onExecuteRoutineWithContext = { routine, includeContext ->
                scope.launch {
                    val identity = visibleIdentity.value
                    access.executionError()?.let { message ->
                        status.value = message
                        return@launch
                    }
                    val userId = session.usuarioActual()?.uid ?: return@launch

                    repository.startLocal(userId, routine, includeContext)
                    if (visibleIdentity.value != identity) return@launch

                    status.value = null
                    detailedRoutine.value = null
                    routines.value = repository.loadLocal()
                    nav.navigate("rutinas") {
                        popUpTo("rutinas") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            },
            onDeleteRoutine = { routine ->
                scope.launch {
                    val identity = visibleIdentity.value
                    access.deleteError()?.let { message ->
                        status.value = message
                        return@launch
                    }
                    val userId = session.usuarioActual()?.uid ?: return@launch

                    // Guests only have their local data cleared; the execution is deleted for
                    // every other session mode.
                    if (session.modo() != ModoSesion.INVITADO) {
                        repository.deleteEjecucion(userId, routine.id)
                    }
                    repository.clear(userId, routine.id)
                    // The check comes after both repository calls, so the deletion always
                    // completes even if the identity changed meanwhile.
                    if (visibleIdentity.value != identity) return@launch

                    status.value = null
                    detailedRoutine.value = null
                    routines.value = repository.loadLocal()
                    nav.navigate("rutinas") {
                        popUpTo("rutinas") {
                            inclusive = true
                        }
                        launchSingleTop = true
                    }
                }
            },
            onStartRoutine = { routine ->
                scope.launch {
                    val identity = visibleIdentity.value
                    access.executionError()?.let { message ->
                        status.value = message
                        return@launch
                    }
                    val userId = session.usuarioActual()?.uid ?: return@launch

                    repository.startLocal(userId, routine)
                    if (visibleIdentity.value != identity) return@launch

                    status.value = null
                    routines.value = repository.loadLocal()
                    detailedRoutine.value = null
                    nav.navigate("rutinas") {
                        popUpTo("rutinas") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            },
            onOpenTemplates = {
                nav.navigate("plantillas") {
                    launchSingleTop = true
                }
            },
            userName = displayName,
            onOpenAccount = { openRoot(nav, accountRootRequest, HelpiTab.ACCOUNT) },
            onOpenHistory = historial,
        )
    }
}
