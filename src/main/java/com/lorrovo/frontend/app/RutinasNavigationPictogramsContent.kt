/*
 * Shows the personal pictogram editor for the draft named by the shared owner and id states. Back
 * presses and the editor's own back action go through leaveFor toward the pictograms tab. The
 * editor is composed only when owner and id are both set and the owner equals currentOwner.
 * Otherwise only the back handler is installed. The editor reports its dirty and saving flags into
 * shared state. After a save, onSaved clears the selection and flags and opens the pictograms
 * root, but only if the session owner and the draft id still match the draft that was open.
 */
package com.lorrovo.frontend.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.pictograms.PersonalPictogramRepository
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.ui.PersonalPictogramEditorScreen
import kotlinx.coroutines.CoroutineScope

/**
 * currentOwner is the owner a draft must belong to before the editor appears. The other values are
 * shared state and services that are forwarded to leaveFor or written by the editor callbacks.
 */
internal class RutinasNavigationPictogramsContent(
    private val nav: NavHostController,
    private val personalDirty: MutableState<Boolean>,
    private val session: SessionProvider,
    private val personalDraftOwner: MutableState<String?>,
    private val personalDraftId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val personalRepository: PersonalPictogramRepository,
    private val editorDirty: MutableState<Boolean>,
    private val editingRoutine: MutableState<Rutina?>,
    private val editorNameDraft: MutableState<String>,
    private val editorDescriptionDraft: MutableState<String>,
    private val executionManager: EjecucionManager,
    private val accountRootRequest: MutableState<Int>,
    private val currentOwner: String,
    private val personalSaving: MutableState<Boolean>,
    private val pendingDiscardOwner: MutableState<String?>,
    private val pendingDestination: MutableState<HelpiTab?>,
    private val rutinaSaving: MutableState<Boolean>,
    private val ejecucionSaving: MutableState<Boolean>,
    private val activeSnapshot: MutableState<EjecucionSnapshot?>,
) {
    /**
     * contentScope and entry are not read. What renders depends only on the draft states captured
     * below.
     */
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // These are captured once per composition. The callbacks below close over them, so
        // onSaved compares against the draft that was open when it was composed.
        val pictogramOwner = personalDraftOwner.value
        val pictogramId = personalDraftId.value
        // Intercepts the system back press so that it takes the same leaveFor path, with
        // PICTOGRAMS as the destination, as the editor's onBack instead of popping the back stack
        // directly.
        BackHandler {
            nav.leaveFor(
                destination = HelpiTab.PICTOGRAMS,
                scope = scope,
                personalSaving = personalSaving,
                personalDirty = personalDirty,
                session = session,
                pendingDiscardOwner = pendingDiscardOwner,
                pendingDestination = pendingDestination,
                personalDraftOwner = personalDraftOwner,
                personalDraftId = personalDraftId,
                personalRepository = personalRepository,
                rutinaSaving = rutinaSaving,
                editorDirty = editorDirty,
                editingRoutine = editingRoutine,
                editorNameDraft = editorNameDraft,
                editorDescriptionDraft = editorDescriptionDraft,
                ejecucionSaving = ejecucionSaving,
                executionManager = executionManager,
                activeSnapshot = activeSnapshot,
                accountRootRequest = accountRootRequest,
            )
        }
        // A stored draft whose owner differs from currentOwner renders no editor. For example,
        // with owner "a" and currentOwner "b" the destination shows nothing but still handles
        // back.
        if (pictogramOwner != null && pictogramId != null && pictogramOwner == currentOwner) {
            // key ties the editor's remembered state to this owner and draft pair. Switching to
            // another draft id disposes of the old editor and starts a fresh one instead of
            // reusing its state.
            key(pictogramOwner, pictogramId) {
                // onBack leaves through leaveFor with whatever flags are current. onSaved instead
                // clears the state itself and calls openRoot.
                PersonalPictogramEditorScreen(
                    owner = pictogramOwner,
                    draftId = pictogramId,
                    repository = personalRepository,
                    onBack = {
                        nav.leaveFor(
                            destination = HelpiTab.PICTOGRAMS,
                            scope = scope,
                            personalSaving = personalSaving,
                            personalDirty = personalDirty,
                            session = session,
                            pendingDiscardOwner = pendingDiscardOwner,
                            pendingDestination = pendingDestination,
                            personalDraftOwner = personalDraftOwner,
                            personalDraftId = personalDraftId,
                            personalRepository = personalRepository,
                            rutinaSaving = rutinaSaving,
                            editorDirty = editorDirty,
                            editingRoutine = editingRoutine,
                            editorNameDraft = editorNameDraft,
                            editorDescriptionDraft = editorDescriptionDraft,
                            ejecucionSaving = ejecucionSaving,
                            executionManager = executionManager,
                            activeSnapshot = activeSnapshot,
                            accountRootRequest = accountRootRequest,
                        )
                    },
                    onSaved = {
                        val deletedOwner = pictogramOwner
                        val deletedId = pictogramId
                        // Only leave while the same owner and draft are still current.
                        fun leaveIfOwnerMatches() {
                            // Compares live values with the ones captured at composition:
                            // session.personalOwnerUid() is called now and personalDraftId is read
                            // now. If the id was captured as 7 but is now 9, nothing is cleared
                            // and no navigation happens.
                            if (session.personalOwnerUid() == deletedOwner && personalDraftId.value == deletedId) {
                                // Clearing owner and id together empties the selection, so a later
                                // composition of this destination fails the null check and shows
                                // no editor.
                                personalDraftOwner.value = null
                                personalDraftId.value = null
                                // Both flags were reported by the editor through onState and are
                                // reset because that editor is being left.
                                personalDirty.value = false
                                personalSaving.value = false
                                // Navigation happens last, after the draft and flag states have
                                // been cleared.
                                openRoot(nav, accountRootRequest, HelpiTab.PICTOGRAMS)
                            }
                        }
                        leaveIfOwnerMatches()
                    },
                    onState = { dirty, saving ->
                        personalDirty.value = dirty
                        personalSaving.value = saving
                    },
                )
            }
        }
    }
}
