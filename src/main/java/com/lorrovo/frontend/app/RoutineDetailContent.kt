/*
 * Shows the routine held in detailedRoutine as a navigation destination and connects each screen
 * action to Compose state shared with the caller. Starting an execution runs the execution manager
 * in a coroutine. It is guarded by executionBusy and by the session identity, checked once before
 * launch and again after the suspension, and on success it stores the snapshot and navigates to
 * "ejecucion". Edit fills the editor states and navigates to "editor", while copy, archive or
 * reactivate, and delete pass the same set of shared states to duplicateRoutine,
 * toggleRoutineState, archiveRoutine and deleteRoutine. When detailedRoutine is null, only a
 * fallback text is drawn.
 */
package com.lorrovo.frontend.app

import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.domain.model.pasosOrdenados
import com.lorrovo.frontend.features.rutinas.ui.RoutineDetailScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Every MutableState here comes in through the constructor, so reads and writes reach state the
 * caller also holds rather than state local to this class.
 */
internal class RoutineDetailContent(
    private val editorDirty: MutableState<Boolean>,
    private val editingRoutine: MutableState<Rutina?>,
    private val editorName: MutableState<String>,
    private val editorDescription: MutableState<String>,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val session: SessionProvider,
    private val visibleIdentity: MutableState<String>,
    private val access: ExecutionAccessPolicy,
    private val repository: RutinasRepository,
    private val detailedRoutine: MutableState<Rutina?>,
    private val executionManager: EjecucionManager,
    private val status: MutableState<String?>,
    private val routines: MutableState<List<Rutina>>,
    private val executionBusy: MutableState<Boolean>,
    private val currentExecution: MutableState<EjecucionSnapshot?>,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Reading .value during composition subscribes to it, so setting detailedRoutine to null
        // recomposes into the fallback text; every action lambda below captures this snapshot of
        // the routine.
        val routine = detailedRoutine.value
        // Taken during composition because onShare calls startActivity later from a click lambda,
        // where LocalContext cannot be read.
        val context = LocalContext.current
        if (routine != null) {
                // Because showStart also requires !executionBusy, the start button disappears
                // while a start is in flight.
                RoutineDetailScreen(
                    routine = routine,
                    showStart = access.canExecute() && !executionBusy.value,
                    // Bundled templates are not in the list; they can be copied or personalized.
                    showActions = access.canManage() && (routine.tipo == "COPIA_PLANTILLA" || routines.value.any {
                        // For a non-template routine, both id and ownerUid must match a loaded
                        // entry, so a routine with id 7 owned by another uid does not enable the
                        // actions.
                        it.id == routine.id &&
                                it.ownerUid == routine.ownerUid
                    }),
                    onStart = {
                        // Only start when idle and the visible identity still matches the active session
                        if (!executionBusy.value && visibleIdentity.value == session.identity() && access.canExecute()) {
                            // The identity is captured here and compared after iniciar returns; if
                            // the session identity has changed meanwhile, none of the state writes
                            // in the coroutine run.
                            val expectedIdentity = session.identity()
                            // Set synchronously before launching, so a second tap handled before
                            // the coroutine starts already sees the busy flag and does nothing.
                            executionBusy.value = true
                            scope.launch {
                                // runCatching turns any throwable from iniciar into a failed
                                // Result, including cancellation, which is why each branch also
                                // checks isActive before writing state.
                                val started = runCatching { executionManager.iniciar(routine) }
                                if (started.isSuccess && currentCoroutineContext().isActive && session.identity() == expectedIdentity) {
                                    currentExecution.value = started.getOrNull()
                                    // Navigation happens only after the snapshot is stored, so the
                                    // execution destination can read currentExecution.
                                    nav.navigate("ejecucion")
                                } else if (started.isFailure && currentCoroutineContext().isActive && session.identity() == expectedIdentity) {
                                    // The exception message becomes the note shown on this screen;
                                    // a throwable without a message writes null, which clears the
                                    // note.
                                    status.value = started.exceptionOrNull()?.message
                                }
                                // The busy flag is cleared only under the same
                                // active-and-same-identity condition as the writes above.
                                if (currentCoroutineContext().isActive && session.identity() == expectedIdentity)
                                    executionBusy.value = false
                            }
                        }
                    },
                    onBack = { nav.popBackStack() },
                    onEdit = {
                        editorDirty.value = false
                        editingRoutine.value = routine
                        editorName.value = routine.nombre
                        editorDescription.value = routine.descripcion.orEmpty()
                        status.value = null
                        nav.navigate("editor")
                    },
                                        onCopy = {
                                            scope.launch {
                                                // Launched on the shared scope so the suspending
                                                // helper can keep running after the click returns;
                                                // it receives the same states the detail screen
                                                // reads.
                                                duplicateRoutine(
                                                    access = access,
                                                    repository = repository,
                                                    routine = routine,
                                                    session = session,
                                                    visibleIdentity =visibleIdentity,
                                                    status = status,
                                                    routines=   routines,
                                                    detailedRoutine = detailedRoutine,
                                                    nav = nav
                                                )
                                            }
                                        },
                    // Android's share sheet with the routine's name and its steps in order.
                    onShare = {
                        val text = (listOf(routine.nombre) + routine.pasosOrdenados().map { it.nombre }).joinToString("\n")
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                        context.startActivity(Intent.createChooser(send, routine.nombre))
                    },
                    // One button archives an active routine and reactivates any other.
                    onArchive = {
                        scope.launch {
                            // The check compares the enum constant's name as a string, so every
                            // state other than ACTIVA goes to toggleRoutineState with active =
                            // true, and only ACTIVA goes to archiveRoutine.
                            if (routine.estado.name != "ACTIVA") toggleRoutineState(
                                access = access,
                                active = true,
                                repository = repository,
                                routine = routine,
                                session = session,
                                visibleIdentity =visibleIdentity,
                                status = status,
                                routines=   routines,
                                detailedRoutine = detailedRoutine,
                                nav = nav
                            ) else archiveRoutine(
                                access = access,
                                repository = repository,
                                routine = routine,
                                session = session,
                                visibleIdentity =visibleIdentity,
                                status = status,
                                routines=   routines,
                                detailedRoutine = detailedRoutine,
                                nav = nav
                            )
                        }
                    },
                    onDelete = {
                        scope.launch {
                            // Deletion runs in its own coroutine; any change to routines,
                            // detailedRoutine or navigation comes from deleteRoutine through the
                            // states passed here.
                            deleteRoutine(
                                access = access,
                                repository = repository,
                                routine = routine,
                                session = session,
                                visibleIdentity =visibleIdentity,
                                status = status,
                                routines=   routines,
                                detailedRoutine = detailedRoutine,
                                nav = nav
                            )
                        }
                    },
                    note = status.value
                )
        } else {
            // Shown when detailedRoutine is null, for example after the routine shown here has
            // been cleared from that state.
            Text("La rutina ya no está disponible.")
        }
    }
}
