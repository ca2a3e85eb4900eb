/*
 * Decides, from the current route, whether a root tab may open now. Both editors refuse while
 * saving. When dirty, they only record the asking session and the destination for a confirmation;
 * a clean editor has its draft reset before openRoot runs. The execution and contacts-help routes
 * switch inside a launched coroutine, after guest cleanup. Any other route, including none, opens
 * the tab at once.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.pictograms.PersonalPictogramRepository
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Leaves the current screen for a root tab; a dirty editor asks first through pendingDestination. */
internal fun NavHostController.leaveFor(
    destination: HelpiTab,
    scope: CoroutineScope,
    personalSaving: MutableState<Boolean>,
    personalDirty: MutableState<Boolean>,
    session: SessionProvider,
    pendingDiscardOwner: MutableState<String?>,
    pendingDestination: MutableState<HelpiTab?>,
    personalDraftOwner: MutableState<String?>,
    personalDraftId: MutableState<String?>,
    personalRepository: PersonalPictogramRepository,
    rutinaSaving: MutableState<Boolean>,
    editorDirty: MutableState<Boolean>,
    editingRoutine: MutableState<Rutina?>,
    editorNameDraft: MutableState<String>,
    editorDescriptionDraft: MutableState<String>,
    ejecucionSaving: MutableState<Boolean>,
    executionManager: EjecucionManager,
    activeSnapshot: MutableState<EjecucionSnapshot?>,
    accountRootRequest: MutableState<Int>,
) {
    when (currentDestination?.route) {
        "pictograma-editor" -> {
            // Leaving is blocked while a save is running. A dirty draft asks for confirmation
            // and records the session that asked.
            if (personalSaving.value) return
            if (personalDirty.value) {
                pendingDiscardOwner.value = session.identity()
                pendingDestination.value = destination
                return
            }
            // personalSaving is passed as the busy flag, so discarding also resets it to false.
            discardPersonalDraft(scope, personalDraftOwner, personalDraftId, personalDirty, personalSaving, personalRepository)
        }
        "editor" -> {
            if (rutinaSaving.value) return
            if (editorDirty.value) {
                pendingDiscardOwner.value = session.identity()
                pendingDestination.value = destination
                return
            }
            // Clean routine editor: the edited routine and both drafts are cleared before
            // switching.
            editingRoutine.value = null
            editorNameDraft.value = ""
            editorDescriptionDraft.value = ""
        }
        "ejecucion", "ayuda-contactos" -> {
            // Saving blocks leaving these routes, with no confirmation step.
            if (ejecucionSaving.value) return
            scope.launch {
                val sessionAtRequest = session.identity()
                // Guest executions are cleared only when no user is signed in.
                if (session.usuarioActual() == null) executionManager.limpiarInvitado()
                // Guest cleanup suspends, so the switch is abandoned if the session changed
                // meanwhile.
                if (session.identity() != sessionAtRequest) return@launch
                // The snapshot is cleared only after the session check has passed.
                activeSnapshot.value = null
                openRoot(this@leaveFor, accountRootRequest, destination)
            }
            // Returns at once so the openRoot below does not also run; the switch happens inside
            // the coroutine.
            return
        }
    }
    openRoot(this, accountRootRequest, destination)
}
