/*
 * Shows the routines list as a navigation destination and ties its callbacks to state holders that
 * the caller owns. On entry, and again whenever the session identity changes, it loads routines
 * and any pending execution while a local flag drives the loading indicator. Taps that open the
 * detail, editor or execution screen first fill or reset the shared holders and then navigate, so
 * the next screen reads what was set here. Duplicate, delete, toggle and archive each run in the
 * supplied scope, with the access policy, repository and state holders passed through.
 */
package com.lorrovo.frontend.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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

/**
 * Implements the composable destination function type itself, so an instance can be handed to the
 * navigation graph as its content. Every MutableState here belongs to the caller, so other holders
 * of the same state see these writes.
 */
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
    private val editorDescription: MutableState<String>,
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

    /**
     * Recomposes when status, routines or pendingExecution change, because their values are read
     * while building the screen.
     */
    @Composable
    override fun invoke(
        contentScope: AnimatedContentScope,
        _entry: NavBackStackEntry,
    ) {
        // Read once per composition and used both as the effect key and as the value compared in
        // the finally block.
        val identity = session.identity()
        // Lives only as long as this composition, so it starts out false whenever the destination
        // is shown again.
        var loading by remember { mutableStateOf(false) }

        // Reloads the routines and the pending execution whenever the session identity changes.
        LaunchedEffect(identity) {
            loading = true
            try {
                // Runs in the effect's coroutine, so a change of identity cancels it. onRefresh
                // calls the same loader through scope and never sets this flag.
                loadRoutines(session, executionManager, repository, status, routines, pendingExecution)
            } catch (error: Throwable) {
                // Cancellation is rethrown so that a change of identity, or leaving composition,
                // really stops this effect; any other load failure leaves the list as it was.
                if (error is CancellationException) throw error
            } finally {
                // If the identity changed during the load, a newer effect owns the flag, and
                // clearing it here would hide that run's indicator. For example, if a load for
                // identity A is cancelled when identity B arrives, B differs from A, so the flag
                // stays true.
                if (session.identity() == identity) loading = false
            }
        }

        // A routine action runs against the routine it was tapped on.
        fun action(block: suspend (Rutina) -> Unit): (Rutina) -> Unit = { routine -> scope.launch { block(routine) } }

        // Guest mode is checked on every recomposition, so a guest session always shows the fixed
        // templates instead of the loaded list.
        RutinasScreen(
            rutinas = if (session.modo() == ModoSesion.INVITADO) templates else routines.value,
            titulo = displayName,
            onOpen = { routine ->
                status.value = null
                detailedRoutine.value = routine
                nav.navigate("detalle")
            },
            onCreate = {
                editorDirty.value = false
                editingRoutine.value = null
                editorName.value = ""
                editorDescription.value = ""
                status.value = null
                nav.navigate("editor")
            },
            cargando = loading,
            editable = access.canManage(),
            snapshot = pendingExecution.value,
            onResume = {
                pendingExecution.value?.let { snapshot ->
                    currentExecution.value = snapshot
                    // Reached only when a pending snapshot exists; otherwise the tap does nothing.
                    // currentExecution is set first so the execution screen has its snapshot when
                    // it opens.
                    nav.navigate("ejecucion")
                }
            },
            onEdit = { routine ->
                editorDirty.value = false
                editingRoutine.value = routine
                editorName.value = routine.nombre
                editorDescription.value = routine.descripcion ?: ""
                status.value = null
                nav.navigate("editor")
            },
            onDuplicate = action { duplicateRoutine(access, repository, it, session, visibleIdentity, status, routines, detailedRoutine, nav) },
            onDelete = action { deleteRoutine(access, repository, it, session, visibleIdentity, status, routines, detailedRoutine, nav) },
            onToggleState = { routine, active ->
                scope.launch {
                    // Takes two arguments, so it does not use the single-argument action helper.
                    // It runs in scope, not in the effect, so an identity change does not cancel
                    // it.
                    toggleRoutineState(access, active, repository, routine, session, visibleIdentity, status, routines, detailedRoutine, nav)
                }
            },
            onArchive = action { archiveRoutine(access, repository, it, session, visibleIdentity, status, routines, detailedRoutine, nav) },
            // Guests never get a status message.
            mensaje = if (session.modo() == ModoSesion.INVITADO) null else status.value,
            onRefresh = {
                scope.launch { loadRoutines(session, executionManager, repository, status, routines, pendingExecution) }
            },
            // The header's help opens the contacts help.
            onHelp = { nav.navigate("ayuda-contactos") { launchSingleTop = true } },
            // The header's secondary action opens the templates.
            onOpenTemplates = {
                nav.navigate("plantillas") {
                    // If the templates destination is already on top, this reuses it rather than
                    // stacking a second copy.
                    launchSingleTop = true
                }
            },
        )
    }
}
