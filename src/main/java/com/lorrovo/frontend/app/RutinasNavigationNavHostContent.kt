/*
 * Builds the navigation graph for the routines area, with "rutinas" as the start destination. The
 * constructor receives the shell's repositories and many MutableState holders. Invoking an
 * instance with the scaffold padding registers one destination per route. Most destinations hand a
 * subset of those holders to a route-specific content object, so editor drafts, the current
 * execution, status, the routine list and discard prompts are shared by every screen that receives
 * them. A write on one screen is therefore seen by any other screen that gets the same holder. All
 * moves between destinations go through the one NavHostController.
 */
package com.lorrovo.frontend.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.ExecutionHistoryRepository
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.pictograms.PersonalPictogramRepository
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.StepHelpContent
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.ui.BibliotecaPictogramasScreen

import java.util.UUID

import kotlinx.coroutines.CoroutineScope

/**
 * Implements a composable function type taking PaddingValues, so an instance can be passed
 * wherever the shell expects scaffold content. The MutableState parameters are references to the
 * shell's holders, so this class owns none of that state.
 */
private class RutinasNavigationNavHostContent(
    private val nav: NavHostController,
    private val accountContent: @Composable (Int) -> Unit,
    private val accountRootRequest: MutableState<Int>,
    private val companionContent: @Composable () -> Unit,
    private val session: SessionProvider,
    private val history: ExecutionHistoryRepository,
    private val executionManager: EjecucionManager,
    private val repository: RutinasRepository,
    private val templates: List<Rutina>,
    private val access: ExecutionAccessPolicy,
    private val detailedRoutine: MutableState<Rutina?>,
    private val editorDirty: MutableState<Boolean>,
    private val editingRoutine: MutableState<Rutina?>,
    private val editorName: MutableState<String>,
    private val editorDescription: MutableState<String>,
    private val scope: CoroutineScope,
    private val visibleIdentity: MutableState<String>,
    private val displayName: String,
    private val executionContactsContent: @Composable () -> Unit,
    private val pictogramOwner: String?,
    private val personalDraftOwner: MutableState<String?>,
    private val personalDraftId: MutableState<String?>,
    private val personalDirty: MutableState<Boolean>,
    private val personalRepository: PersonalPictogramRepository,
    private val pictograms: List<Pictogram>,
    private val newRoutineId: MutableState<String>,
    private val stepHelp: suspend (String) -> StepHelpContent,
    private val status: MutableState<String?>,
    private val routines: MutableState<List<Rutina>>,
    private val pendingExecution: MutableState<EjecucionSnapshot?>,
    private val currentExecution: MutableState<EjecucionSnapshot?>,
    private val executionBusy: MutableState<Boolean>,
    private val pictogramError: MutableState<Pair<String?, String?>>,
    private val personalBusy: MutableState<Boolean>,
    private val discardOwner: MutableState<String?>,
    private val discardDestination: MutableState<HelpiTab?>,
    private val saving: MutableState<Boolean>,
    private val executionMessage: MutableState<String?>,
) : @Composable (PaddingValues) -> Unit {
	// The override must be @Composable because the implemented function type is composable.
	@Composable
	override fun invoke(padding: PaddingValues) {
		// Padding is applied once on the host, so every destination is laid out inside the
		// scaffold's insets without applying it again.
		NavHost(nav, "rutinas", Modifier.padding(padding)) {
                composable("cuenta") {
                    // Reading accountRootRequest.value here makes the account content recompose
                    // whenever another route changes the request.
                    accountContent(accountRootRequest.value)
                }
                composable("acompanante") {
				// The factory's result is invoked with the animated content scope and the back
				// stack entry, as the other route objects are.
				CompanionOrAccountContent(
					companionContent = companionContent,
					accountContent = accountContent,
					accountRootRequest = accountRootRequest,
				)(this, it)
			}
                // The query parameter is optional, so navigating to plain "historial" matches this
                // route with executionId null.
                composable(
	                route = "historial?executionId={executionId}",
	                arguments = listOf(navArgument("executionId") {
		                type = NavType.StringType
		                // A null default is only accepted when the argument is declared nullable;
		                // the navigation library rejects a null default on a non-nullable
		                // argument.
		                nullable = true
		                defaultValue = null
	                }),
                ) {
	                // Gets the back stack entry, which carries the executionId argument, and the
	                // controller for navigating onward.
	                ExecutionHistoryEntryContent(
		                history = history,
		                nav = nav,
		                session = session,
	                )(this, it)
                }
			composable("rutinas") {
				// Gets the routine list and pendingExecution alongside currentExecution, so
				// starting or resuming a run here updates the same holders the detail and
				// execution routes read.
				RutinasScreenRoute(
					session = session,
					executionManager = executionManager,
					repository = repository,
					templates = templates,
					nav = nav,
					access = access,
					detailedRoutine = detailedRoutine,
					editorDirty = editorDirty,
					editingRoutine = editingRoutine,
					editorName = editorName,
					editorDescription = editorDescription,
					scope = scope,
					visibleIdentity = visibleIdentity,
					displayName = displayName,
					accountRootRequest = accountRootRequest,
					status = status,
					routines = routines,
					pendingExecution = pendingExecution,
					currentExecution = currentExecution,
				)(this, it)
			}
			// RoutineDetailContent is used as a receiver through with, and its invoke is called
			// with the back stack entry.
			composable("detalle") {
				// With no detailed routine, the detail says that the routine is no longer available.
				with(
					RoutineDetailContent(
						editorDirty = editorDirty,
						editingRoutine = editingRoutine,
						editorName = editorName,
						editorDescription = editorDescription,
						nav = nav,
						scope = scope,
						session = session,
						visibleIdentity = visibleIdentity,
						access = access,
						repository = repository,
						detailedRoutine = detailedRoutine,
						executionManager = executionManager,
						status = status,
						routines = routines,
						executionBusy = executionBusy,
						currentExecution = currentExecution,
					)
				) { invoke(it) }
			}
			composable("ayuda-contactos") {
				// The contacts content and the account content go to one route object together
				// with accountRootRequest.
				with(AccountRootRoute(nav, executionContactsContent, accountContent, accountRootRequest)) {
					Route(it)
				}
			}
			// Creating from the templates resets the editor instead of loading a template into it.
			composable("plantillas") {
				// Receives the editor holders and detailedRoutine, so anything chosen here lands
				// in the same holders that the editor and detail routes read.
				with(
					TemplatesRoute(
						access = access,
						editorDirty = editorDirty,
						editingRoutine = editingRoutine,
						editorName = editorName,
						editorDescription = editorDescription,
						nav = nav,
						templates = templates,
						detailedRoutine = detailedRoutine,
						status = status,
					)
				) { Route(it) }
			}
			composable("pictogramas") {
				// Keyed by owner so the library state resets when the account changes
				key(pictogramOwner) {
					BibliotecaPictogramasScreen(
						pictograms = pictograms,
						onBack = { nav.popBackStack() },
						onOpenAccount = { openRoot(nav, accountRootRequest, HelpiTab.ACCOUNT) },
						pictogramErrorMessage = pictogramError.value.second.takeIf { pictogramError.value.first == pictogramOwner },
						onNew = pictogramOwner?.let {
							{
								// Runs before the owner and id are replaced, so the discard still
								// sees the previous draft's holders.
								discardPersonalDraft(scope, personalDraftOwner, personalDraftId, personalDirty, personalBusy, personalRepository)
								personalDraftOwner.value = it
								// A fresh random UUID gives each new draft a distinct id, even for
								// the same owner.
								personalDraftId.value = UUID.randomUUID().toString()
								// launchSingleTop stops a second editor copy from stacking when
								// the editor is already on top of the back stack.
								nav.navigate("pictograma-editor") { launchSingleTop = true }
							}
						},
					)
				}
			}
			// Besides the personal draft holders, this route gets the routine editor holders, the
			// discard prompt holders and the saving flags of routines, pictograms and executions,
			// under its own parameter names.
			composable("pictograma-editor") {
				// The editor opens only when the draft belongs to the current pictogram owner;
				// a draft started under another owner opens no editor.
				RutinasNavigationPictogramsContent(
					nav = nav,
					personalDirty = personalDirty,
					session = session,
					personalDraftOwner = personalDraftOwner,
					personalDraftId = personalDraftId,
					scope = scope,
					personalRepository = personalRepository,
					editorDirty = editorDirty,
					editingRoutine = editingRoutine,
					editorNameDraft = editorName,
					editorDescriptionDraft = editorDescription,
					executionManager = executionManager,
					accountRootRequest = accountRootRequest,
					currentOwner = pictogramOwner.orEmpty(),
					personalSaving = personalBusy,
					pendingDiscardOwner = discardOwner,
					pendingDestination = discardDestination,
					rutinaSaving = saving,
					ejecucionSaving = executionBusy,
					activeSnapshot = currentExecution,
				)(this, it)
			}
		// Unlike the other content objects, RutinasNavigationEditorRoute is called directly rather
		// than invoked afterwards with the scope and back stack entry.
		composable("editor") {
				// Leaving a dirty editor sets discardDestination; the shell asks before discarding.
				RutinasNavigationEditorRoute(
					session = session,
					nav = nav,
					personalDirtyState = personalDirty,
					personalDraftOwnerState = personalDraftOwner,
					personalDraftIdState = personalDraftId,
					scope = scope,
					personalRepository = personalRepository,
					editorDirtyState = editorDirty,
					editingRoutineState = editingRoutine,
					editorNameState = editorName,
					editorDescriptionState = editorDescription,
					executionManager = executionManager,
					accountRootRequestState = accountRootRequest,
					visibleIdentityState = visibleIdentity,
					access = access,
					repository = repository,
					newRoutineIdState = newRoutineId,
					detailedRoutineState = detailedRoutine,
					pictograms = pictograms,
					personalBusyState = personalBusy,
					discardOwnerState = discardOwner,
					discardDestinationState = discardDestination,
					savingState = saving,
					executionBusyState = executionBusy,
					currentExecutionState = currentExecution,
					statusState = status,
					routinesState = routines,
				)
			}
			// This is the only route that receives stepHelp and executionMessage, so step help and
			// execution messages are handled only on the execution screen.
			composable("ejecucion") {
				EjecucionContent(
					session = session,
					executionManager = executionManager,
					scope = scope,
					nav = nav,
					repository = repository,
					detailedRoutineState = detailedRoutine,
					visibleIdentityState = visibleIdentity,
					access = access,
					stepHelp = stepHelp,
					currentExecutionState = currentExecution,
					executionBusyState = executionBusy,
					routinesState = routines,
					executionMessageState = executionMessage,
				)(this, it)
			}
		}
	}
}
