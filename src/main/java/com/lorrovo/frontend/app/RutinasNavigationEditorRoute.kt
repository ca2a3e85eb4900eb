/*
 * Shows the routine editor inside navigation, binding the hoisted draft states to
 * RutinaEditorScreen and sending both system back and the screen's own back through a single
 * leaveFor call that targets the routines tab. A save must pass several guards, each of which only
 * sets a status message when it fails. A save that passes sets savingState and launches saveRutina
 * in the given scope with the session identity taken at that moment. While saveRutina runs it can
 * suspend on a callback that puts a preview and a CompletableDeferred into local state. The dialog
 * is shown while that state is set and answers the deferred.
 */
package com.lorrovo.frontend.app

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.lorrovo.frontend.core.auth.Rol
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.pictograms.PersonalPictogramRepository
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.isPersistedRoutineTimeValid
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.ui.RutinaEditorScreen
import com.lorrovo.rutinas.domain.repository.RoutineNotificationUpdatePreview
import com.lorrovo.rutinas.presentation.rutinas.NotificationUpdateDialog

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("LongParameterList")
@Composable
internal fun RutinasNavigationEditorRoute(
    session: SessionProvider,
    nav: NavHostController,
    personalDirtyState: MutableState<Boolean>,
    personalDraftOwnerState: MutableState<String?>,
    personalDraftIdState: MutableState<String?>,
    scope: CoroutineScope,
    personalRepository: PersonalPictogramRepository,
    editorDirtyState: MutableState<Boolean>,
    editingRoutineState: MutableState<Rutina?>,
    editorNameState: MutableState<String>,
    editorDescriptionState: MutableState<String>,
    executionManager: EjecucionManager,
    accountRootRequestState: MutableState<Int>,
    visibleIdentityState: MutableState<String>,
    access: ExecutionAccessPolicy,
    repository: RutinasRepository,
    newRoutineIdState: MutableState<String>,
    detailedRoutineState: MutableState<Rutina?>,
    pictograms: List<Pictogram>,
    personalBusyState: MutableState<Boolean>,
    discardOwnerState: MutableState<String?>,
    discardDestinationState: MutableState<HelpiTab?>,
    savingState: MutableState<Boolean>,
    executionBusyState: MutableState<Boolean>,
    currentExecutionState: MutableState<EjecucionSnapshot?>,
    statusState: MutableState<String?>,
    routinesState: MutableState<List<Rutina>>,
) {
    // A tutor edits the routines of the user in their care; a user edits their own.
    val ownerUid = session.usuarioActual()?.let { sesion ->
        when (sesion.rol) {
            // ownerUid stays null when there is no signed-in session, and a null or blank owner
            // stops saving further down.
            Rol.TUTOR -> sesion.usuarioACargoUid
            Rol.USUARIO -> sesion.uid
        }
    }
    // The lambda is remembered so the same instance serves as both the BackHandler and the
    // editor's onBack, and it is rebuilt when any listed key changes. The states are passed as
    // objects, so the lambda still reads their current values when it runs.
    val rootBack = remember(nav, personalDirtyState, session, personalDraftOwnerState, personalDraftIdState, scope, personalRepository, editorDirtyState, editingRoutineState, editorNameState, editorDescriptionState, executionManager, accountRootRequestState) {
         {
            // leaveFor receives every busy flag, dirty flag, draft state and pending-discard
            // state, so leaving the editor is decided in one place and not by a direct pop.
            nav.leaveFor(
                destination = HelpiTab.ROUTINES,
                scope = scope,
                personalSaving = personalBusyState,
                personalDirty = personalDirtyState,
                session = session,
                pendingDiscardOwner = discardOwnerState,
                pendingDestination = discardDestinationState,
                personalDraftOwner = personalDraftOwnerState,
                personalDraftId = personalDraftIdState,
                personalRepository = personalRepository,
                rutinaSaving = savingState,
                editorDirty = editorDirtyState,
                editingRoutine = editingRoutineState,
                editorNameDraft = editorNameState,
                editorDescriptionDraft = editorDescriptionState,
                ejecucionSaving = executionBusyState,
                executionManager = executionManager,
                activeSnapshot = currentExecutionState,
                accountRootRequest = accountRootRequestState,
            )
        }
    }
    // System back is intercepted here and would otherwise pop the back stack without going through
    // leaveFor.
    BackHandler(onBack = rootBack)
    // The notification-config preview that a save waits on until the tutor answers.
    val notificationUpdateState = remember { mutableStateOf<Pair<RoutineNotificationUpdatePreview, CompletableDeferred<Boolean>>?>(null) }
    // The state is cleared before the deferred is completed, so the dialog goes away and the
    // suspended save resumes with the tutor's choice.
    notificationUpdateState.value?.let { (preview, answer) ->
        NotificationUpdateDialog(preview) { accepted -> notificationUpdateState.value = null; answer.complete(accepted) }
    }
    // Reading .value here makes the screen recompose when drafts, savingState or the status
    // change, and edits write straight back into the hoisted states.
    RutinaEditorScreen(
        nombre = editorNameState.value, descripcion = editorDescriptionState.value,
        onNombreChange = { editorNameState.value = it }, onDescripcionChange = { editorDescriptionState.value = it },
        onSave = { days, time, activities ->
            if (savingState.value || visibleIdentityState.value != session.identity() || !access.canManage()) {
                // The save is refused while one is already running, when the account shown differs
                // from the current session identity, or when the policy denies managing routines.
                statusState.value = "No podés guardar en este momento."
                // This only leaves the onSave lambda, and no save is started.
                return@RutinaEditorScreen
            }
            if (!isPersistedRoutineTimeValid(time)) {
                // The time is checked before the owner lookup, so an invalid time is reported even
                // for a valid account.
                statusState.value = "Ingresá una hora válida entre 00:00 y 23:59"
                return@RutinaEditorScreen
            }
            if (ownerUid.isNullOrBlank()) {
                // The owner cannot be resolved, for example because no session exists.
                statusState.value = "No se encontró la cuenta propietaria de la rutina."
                return@RutinaEditorScreen
            }
            val ownerIdentity = session.identity()
            savingState.value = true
            statusState.value = "Guardando en Firestore…"
            scope.launch {
                // The trailing lambda creates a fresh CompletableDeferred, publishes it with the
                // preview for the dialog, and suspends this coroutine until the answer is true or
                // false.
                saveRutina(
                    ownerIdentity, repository, days, time, activities, ownerUid, session,
                    editingRoutineState, editorNameState, editorDescriptionState, newRoutineIdState,
                    statusState, savingState, routinesState, detailedRoutineState, nav, editorDirtyState,
                    accountRootRequestState,
                ) { preview -> CompletableDeferred<Boolean>().also { notificationUpdateState.value = preview to it }.await() }
            }
        },
        sending = savingState.value, message = statusState.value, rutina = editingRoutineState.value,
        pictograms = pictograms, onBack = rootBack,
        onDirtyChange = { dirty -> editorDirtyState.value = dirty },
    )
}
