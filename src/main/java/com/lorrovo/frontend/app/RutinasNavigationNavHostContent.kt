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
import kotlinx.coroutines.launch

/**
 * This class holds no state of its own. Every value the destinations change is a MutableState
 * supplied by the caller, and reading .value during composition makes the host recompose when that
 * value changes.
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
    private val visibleIdentity: MutableState<String?>,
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
	@Composable
	override fun invoke(padding: PaddingValues) {
		// The host starts at "rutinas", and the scaffold padding is applied to the host as a whole
		// rather than to each destination.
		NavHost(nav, "rutinas", Modifier.padding(padding)) {
                composable("cuenta") {
                    // The request counter is passed on as a version. Raising it lets the account
                    // screen return to its root even when "cuenta" is already on top and
                    // launchSingleTop reuses that entry.
                    accountContent(accountRootRequest.value)
                }
                composable("acompanante") {
				CompanionRoute(
					content = companionContent,
					accountContent = accountContent,
					accountRequestVersion = accountRootRequest.value,
				)
			}
                // The execution id is an optional query argument. Nullable with a null default, a
                // bare "historial" route still matches and the screen receives a null id.
                composable(
	                route = "historial?executionId={executionId}",
	                arguments = listOf(navArgument("executionId") {
		                type = NavType.StringType
		                nullable = true
		                defaultValue = null
	                }),
                ) {
	                ExecutionHistoryRoute(
		                history = history,
		                session = session,
		                executionId = it.arguments?.getString("executionId"),
		                onBack = { nav.popBackStack() },
		                onContactsHelp = { nav.navigate("ayuda-contactos") { launchSingleTop = true } },
		                onOpenCompanion = {
			                nav.navigate("acompanante") { launchSingleTop = true }
		                },
	                )
                }
			composable("rutinas") {
				// onOpenProfile bumps the account request before navigating, while onOpenAccount
				// leaves it unchanged and only brings the account screen forward.
				RoutineHomeRoute(
					routines = session.routines,
					templates = templates,
					access = access,
					isRunning = executionManager.isRunning,
					detailedRoutine = detailedRoutine.value,
					editorDirty = editorDirty.value,
					status = status.value,
					onShowTemplates = { status.value = null; nav.navigate("plantillas") },
					onSelectRoutine = {
						detailedRoutine.value = it
						status.value = null
						nav.navigate("detalle")
					},
					onBackDetail = { detailedRoutine.value = null },
					onNew = { resetEditor(editorDirty, editingRoutine, editorName, editorDescription); nav.navigate("editor") },
					onEdit = { configureEditorFromRoutine(editorDirty, editingRoutine, editorName, editorDescription, it); status.value = null; nav.navigate("editor") },
					onSave = { saveCustom(scope, visibleIdentity, status, routines, repository, it, editingRoutine, editorName, editorDescription, nav, editorDirty) },
					onStart = { routine, attempt -> pendingExecution.value = EjecucionSnapshot(displayName, routine, attempt); nav.navigate("ejecucion") },
					onContinue = { currentExecution.value = it; status.value = null; nav.navigate("ejecucion") },
					onContactsHelp = { nav.navigate("ayuda-contactos") { launchSingleTop = true } },
					accountRequestVersion = accountRootRequest.value,
					onOpenAccount = { nav.navigate("cuenta") { launchSingleTop = true } },
					onOpenProfile = {
						accountRootRequest.value += 1
						nav.navigate("cuenta") { launchSingleTop = true }
					},
				)
			}
			composable("detalle") {
				// With no detailed routine, nothing is drawn here; the status becomes the loading
				// message only when the policy returns a step for the detail target.
				detailedRoutine.value?.let { routine ->
					RoutineDetailRoute(
						routine = routine,
						canEdit = access.canEdit(routine),
						isRunning = executionManager.isRunning,
						onEdit = { routine.let {
							// A routine whose edit action is CLONE opens a fresh editor under the
							// cloned name, so the original is not edited in place.
							if (TemplateActionPolicy.editAction(it) == TemplateEditAction.CLONE) {
								resetEditor(editorDirty, editingRoutine, editorName, editorDescription, TemplateActionPolicy.clonedRoutineName(it))
								nav.navigate("editor")
							} else {
								configureEditorFromRoutine(editorDirty, editingRoutine, editorName, editorDescription, it)
								nav.navigate("editor")
							}
						} },
						onBack = { detailedRoutine.value = null },
						onStart = { attempt -> scope.launch {
							// A null result means the start was refused; nothing is stored and the
							// screen stays on the detail.
							ExecutionStartPolicy.resolve(session.usuarioActual()?.uid, routine, attempt)?.let {
								currentExecution.value = it
								nav.navigate("ejecucion")
							}
						} },
						onContactsHelp = { nav.navigate("ayuda-contactos") { launchSingleTop = true } },
						modifier = Modifier,
					)
				} ?: ExecutionNavigationPolicy.stepForReturnTarget(ReturnTarget.ROUTINE_DETAIL)?.let {
					status.value = RoutineFlowMessage.LOADING
				}
			}
			// Every screen opens this help with launchSingleTop, so repeated taps do not stack
			// copies of it.
			composable("ayuda-contactos") {
				ContactsHelpRoute(
					content = executionContactsContent,
					onBack = { nav.popBackStack() },
					onOpenProfile = {
						accountRootRequest.value++
						nav.navigate("cuenta") { launchSingleTop = true }
					},
				)
			}
			// Cloning a template resets the editor with the cloned name instead of loading the
			// template into it.
			composable("plantillas") {
				RoutineTemplateGalleryRoute(
					templates = templates,
					access = access,
					onBack = { nav.popBackStack() },
					onClone = {
						resetEditor(editorDirty, editingRoutine, editorName, editorDescription, TemplateActionPolicy.clonedRoutineName(it))
						nav.navigate("editor")
					},
					onSelected = { template ->
						status.value = null
						detailedRoutine.value = template
						nav.navigate("detalle")
					},
				)
			}
			composable("pictogramas") {
				// Keyed by owner so the library state resets when the account changes
				key(pictogramOwner) {
					BibliotecaPictogramasScreen(
						items = pictograms,
						onOpenAccount = { openRoot(nav, accountRootRequest, HelpiTab.ROUTINES) },
						pictogramErrorMessage = pictogramError.value.second.takeIf { pictogramError.value.first == pictogramOwner },
						onNew = pictogramOwner?.let {
							{
								// The previous personal draft is discarded before its owner and id
								// are replaced, so that call is handed the state that still names
								// the old draft.
								discardPersonalDraft(scope, personalDraftOwner, personalDraftId, personalDirty, personalBusy, personalRepository)
								personalDraftOwner.value = it
								// Each new draft gets a random UUID, so drafts do not share an id.
								personalDraftId.value = UUID.randomUUID().toString()
								nav.navigate("pictograma-editor") { launchSingleTop = true }
							}
						},
					)
				}
			}
			composable("pictograma-editor") {
				// A draft id is passed only when the draft belongs to the current pictogram owner;
				// a draft started under another owner opens the editor with no draft.
				PersonalPictogramEditorRoute(
					dirty = personalDirty.value,
					onDirty = { personalDirty.value = it },
					imageReaderFactory = { session.imageDataReader() },
					draft = if (personalDraftOwner.value == pictogramOwner) personalDraftId.value else null,
					repository = personalRepository,
					busy = personalBusy.value,
					onBusyChange = { personalBusy.value = it },
					onSaved = {
						personalDraftId.value = null
						personalDirty.value = false
						nav.popBackStack()
					},
					onCancel = { nav.popBackStack() },
					onContactsHelp = { nav.navigate("ayuda-contactos") { launchSingleTop = true } },
					onOpenAccount = {
						accountRootRequest.value++
						nav.navigate("cuenta") { launchSingleTop = true }
					},
				)
			}
		composable("editor") {
                // Captured at composition and read later by onExecutionConflict; with no current
                // execution the conflict sets the status to null.
                val current = currentExecution.value
				RoutineEditorRoute(
					initialName = editorName.value,
	                    personalPictograms = pictograms,
	                    personalMutationBusy = personalBusy.value,
	                    onDraftChanged = { editorDirty.value = it },
						onOpenAccount = {
							accountRootRequest.value++
							nav.navigate("cuenta") { launchSingleTop = true }
						},
						onDestinationSelected = { guardedImageActions ->
						resolveDiscardDestination(
							editorDirty = editorDirty.value,
							pendingDestination = HelpiTab.PICTOGRAMS,
							content = guardedImageActions,
							onPending = { discardDestination.value = it },
						) {
							// Runs only when resolveDiscardDestination does not hold the
							// destination for confirmation.
							nav.navigate("pictogramas") { launchSingleTop = true }
						}
						},
	                    onCreate = { userId, snapshot ->
						scope.persistPersonalCreation(
							userId = userId,
							snapshot = snapshot,
							repository = personalRepository,
							status = status,
							cachedUserId = { session.usuarioActual()?.uid },
						) { personalDirty.value = false; nav.navigate("pictogramas") }
					},
                    onSaved = { draft ->
                        scope.launch { persistRoutine(draft, saving, status, nav, repository, editorDirty, executionManager) }
                    },
                    onExecutionConflict = {
                        status.value = current?.let {
	                        // The conflict is always reported for the same user; only the routine
	                        // comparison varies.
	                        ExecutionStatusMessageProvider.resolve(ExecutionStartConflict(
                                sameRoutine = it.context.rutina.idRutina == detailedRoutine.value?.idRutina,
                                sameUser = true,
	                        ))
                        }
                    },
                    onCancel = { guardEditor(editorDirty, pendingDestination = null, nav, discardDestination) },
					editingRoutine = editingRoutine.value,
					quota = access.quota,
					saving = saving.value,
					externalError = status.value,
					onContactsHelp = { nav.navigate("ayuda-contactos") { launchSingleTop = true } },
					initialRoutineId = newRoutineId.value,
				)
				// A pending destination counts only while the editor is dirty; once the draft is
				// clean, any leftover destination is ignored.
				val pending = discardDestination.value.takeIf { editorDirty.value }
                resolveDiscardDestination(editorDirty.value, pending, {}) { discardDestination.value = it }
				// The dialog opens only for a dirty editor. Confirming clears the pending
				// destination before navigating, so the dialog is not raised again for the same
				// choice.
				DiscardChangesDialog(
					open = RoutineEditorGuard.shouldConfirm(editorDirty.value),
					onDismiss = { discardDestination.value = null },
					onConfirm = { discardDestination.value = null; pending?.let { destination -> navigateTopLevel(nav, destination) } },
				)
			}
			composable("ejecucion") {
				// The execution screen renders only while currentExecution holds a snapshot;
				// otherwise this destination is empty.
				currentExecution.value?.let { initial ->
					ActiveExecutionRoute(
						repository = repository,
						session = session,
						manager = executionManager,
						scope = scope,
						resolveHelp = stepHelp,
						initialRoutine = initial.context.rutina,
						initialUserId = initial.idUsuario,
						initialAttemptId = initial.context.id_ejecucion,
						onBack = {
							executionBusy.value = false
							nav.popBackStack()
						},
						onFinished = { nav.popBackStack("rutinas", false) },
						onProgressChanged = { completed, considered ->
							routines.value = routines.value.updateProgress(detailedRoutine.value?.idRutina, completed, considered)
						},
						onBusyChanged = { executionBusy.value = it },
						initialStatus = executionMessage.value,
						onStatusReset = { executionMessage.value = null },
						shouldConfirmExit = { rutinaName ->
							when (nav.currentDestination?.route) {
								"detalle" -> ExecutionNavigationPolicy.shouldConfirmExit(ReturnTarget.ROUTINE_DETAIL)
								else -> ExecutionNavigationPolicy.shouldConfirmExit(ReturnTarget.ROUTINE_HOME)
							}
						},
						modifier = Modifier,
					)
				}
			}
		}
	}
}
