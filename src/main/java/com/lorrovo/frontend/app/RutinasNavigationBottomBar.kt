/*
 * Draws the bottom tab bar for this navigation graph and sends every tab selection to the shared
 * leaveFor helper. The current route string decides which tab is highlighted. The chosen
 * destination is passed to leaveFor together with the caller-owned draft, dirty, saving and
 * snapshot states, so the bar itself writes none of them.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.pictograms.PersonalPictogramRepository
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import kotlinx.coroutines.CoroutineScope

/**
 * route is read once per composition to choose the highlighted tab. Every other constructor value
 * is only forwarded to leaveFor.
 */
internal class RutinasNavigationBottomBar(
    private val route: String?,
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
    private val personalSaving: MutableState<Boolean>,
    private val pendingDiscardOwner: MutableState<String?>,
    private val pendingDestination: MutableState<HelpiTab?>,
    private val rutinaSaving: MutableState<Boolean>,
    private val ejecucionSaving: MutableState<Boolean>,
    private val activeSnapshot: MutableState<EjecucionSnapshot?>,
) {
    @Composable
    operator fun invoke() {
        // Only the two pictogram routes and the two account routes map to their own tabs. Any
        // other route, including null, highlights ROUTINES. For example, "acompanante" gives
        // ACCOUNT and "pictograma-editor" gives PICTOGRAMS.
        val currentTab =
            when (route) {
                "pictogramas",
                "pictograma-editor",
                -> HelpiTab.PICTOGRAMS
                "cuenta",
                "acompanante",
                -> HelpiTab.ACCOUNT
                else -> HelpiTab.ROUTINES
            }

        // The lambda receives the tab the user picked. The dirty and saving flags, the open drafts
        // and the active snapshot are handed to leaveFor, which does all the leaving; this bar
        // never acts on them itself.
        HelpiBottomBar(currentTab) { destination ->
            nav.leaveFor(
                destination = destination,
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
    }
}
