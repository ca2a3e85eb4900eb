/*
 * Composes the routines section as one navigation host. It creates every piece of shared UI state
 * here and passes the state holders themselves to the bottom bar, the route contents and the
 * leaveFor and openRoot helpers, so a write made on any screen is seen by all the others. Side
 * effects react to connectivity changes, deep links, notification events and account switches.
 * Each of these effects compares an identity string taken before and after its suspending work, so
 * results that arrive for a previous account are dropped. The notification effects wait until the
 * account-switch reset has updated visibleIdentity before they act.
 */
package com.lorrovo.frontend.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.lorrovo.frontend.core.auth.ModoSesion
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.ExecutionHistoryRepository
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.RutinasResult
import com.lorrovo.frontend.features.rutinas.data.local.RutinaSnapshotCodec
import com.lorrovo.frontend.features.rutinas.data.pictograms.PersonalPictogramRepository
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramCatalog
import com.lorrovo.frontend.features.rutinas.data.templates.RoutineTemplateCatalog
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.StepHelpContent
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.ui.BibliotecaPictogramasScreen
import com.lorrovo.frontend.features.rutinas.ui.LocalRoutinePictograms
import com.lorrovo.rutinas.presentation.ExecutionDeepLink
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The screen state lives in this composable rather than in a view model. Values built with
 * rememberSaveable survive process recreation, while values built with plain remember (busy flags,
 * messages, the loaded routine list, the execution snapshot) start again from their defaults.
 */
@Composable
fun RutinasNavigation(
    repository: RutinasRepository,
    executionManager: EjecucionManager,
    session: SessionProvider,
    modifier: Modifier = Modifier,
    accountContent: @Composable (Int) -> Unit,
    accountLink: String? = null,
    executionContactsContent: (@Composable () -> Unit)? = null,
    displayName: String? = null,
    notificationDestination: String? = null,
    notificationEventId: String? = null,
    notificationExecutionId: String? = null,
    companionContent: (@Composable () -> Unit)? = null,
    stepHelp: suspend (String) -> StepHelpContent = { StepHelpContent.fromInstruction(it) }
) {
    val context = LocalContext.current
    // The history repository is rebuilt whenever the context or the session object changes, so it
    // never outlives the session it was created with.
    val historial = remember(context, session) { ExecutionHistoryRepository(context, session) }
    var openedHistoryEventId by rememberSaveable { mutableStateOf<String?>(null) }
    var openedNotificationEventId by rememberSaveable { mutableStateOf<String?>(null) }
    var openedCompanionEventId by rememberSaveable { mutableStateOf<String?>(null) }
    // Both catalogs are loaded synchronously during the first composition and are loaded again
    // only when the context changes.
    val catalog = remember(context) { PictogramCatalog(context).load() }
    val templates = remember(context) { RoutineTemplateCatalog(context).load() }
    val controller = rememberNavController()
    // The current route string, or null until the NavHost has a back stack entry. Several effects
    // below return early while it is null, so they wait until the graph exists before navigating.
    val destination = controller.currentBackStackEntryAsState().value?.destination?.route
    val scope = rememberCoroutineScope()
    val policy = remember(session) { ExecutionAccessPolicy(session) }
    // The identity the UI is currently showing. It is saved across recreation and compared with
    // session.identity() to detect an account switch that has not been handled yet.
    val visibleIdentityState = rememberSaveable { mutableStateOf(session.identity()) }
    var visibleIdentity by visibleIdentityState
    val personalRepository = remember(context, session) {
        // The owner is passed as a lambda, so the repository reads the current owner at call time
        // rather than the owner that existed when it was created.
        PersonalPictogramRepository(context) { session.personalOwnerUid() }
    }
    // Each emission of changes produces a new value here, which restarts the reload effect keyed
    // on it.
    val personalChange by personalRepository.changes.collectAsState()
    val personalOwner = session.personalOwnerUid()
    // The list is paired with the owner it was loaded for, so a list that belongs to an earlier
    // owner can be recognised and hidden.
    var personalState by remember { mutableStateOf<Pair<String?, List<Pictogram>>>(null to emptyList()) }
    var pictogramError by remember { mutableStateOf<Pair<String?, String?>>(null to null) }
    // Personal pictograms are shown only when the loaded owner matches the current one. For
    // example, state ("a", list) with current owner "b" yields an empty list, and so does any
    // state while the owner is null.
    val visiblePersonalPictograms = personalState
        .takeIf { it.first == personalOwner && personalOwner != null }
        ?.second
        .orEmpty()
    // The combined list holds the bundled catalog first, followed by the current owner's personal
    // pictograms.
    val pictograms = catalog + visiblePersonalPictograms
    val activePictogramOwner = rememberSaveable { mutableStateOf<String?>(null) }
    val activePictogramId = rememberSaveable { mutableStateOf<String?>(null) }
    val pictogramDirty = rememberSaveable { mutableStateOf(false) }
    // The busy flag uses plain remember, so after recreation an interrupted save is no longer
    // reported as running, while the draft owner, id and dirty flag are restored.
    val pictogramBusy = remember { mutableStateOf(false) }

    // Reloads the personal pictograms of the current owner, ignoring results for a previous owner.
    LaunchedEffect(personalOwner, personalChange, destination == "pictogramas") {
        // The effect also restarts whenever the route enters or leaves the pictogram library,
        // because one of its keys is that boolean. The owner is copied before the suspension so
        // the checks below compare against the owner this run started with.
        val owner = personalOwner
        // The old list is cleared before loading so the previous owner's pictograms are never
        // shown while the new ones load. The error is reset to this owner with no message.
        personalState = null to emptyList()
        pictogramError = owner to null
        if (owner == null) return@LaunchedEffect
        try {
            val loaded = personalRepository.list(owner)
            // The owner is checked again after the suspending call, because the account may have
            // changed while the list was loading.
            if (session.personalOwnerUid() == owner) personalState = owner to loaded
        } catch (e: Exception) {
            // Cancellation is rethrown so that a restart caused by a key change ends this run
            // instead of being reported as a load error.
            if (e is CancellationException) throw e
            if (session.personalOwnerUid() == owner) {
                pictogramError = owner to "No se pudieron cargar tus pictogramas. Volvé a entrar en Pictogramas."
            }
        }
    }

    // Routines are saved as a string through the snapshot codec. A null routine is saved as an
    // empty string, and an empty string is restored as null.
    val routineSaver = remember {
        Saver<Rutina?, String>(
            save = { rutina -> rutina?.let { RutinaSnapshotCodec.encode(it) } ?: "" },
            restore = { saved -> saved.takeIf { it.isNotEmpty() }?.let { RutinaSnapshotCodec.decode(it) } }
        )
    }
    // The routine shown on the detail route. It survives recreation through the codec-based saver.
    val detailRoutineState = rememberSaveable(stateSaver = routineSaver) { mutableStateOf<Rutina?>(null) }
    var detailRoutine by detailRoutineState
    val routineOperationBusyState = remember { mutableStateOf(false) }
    var routineOperationBusy by routineOperationBusyState
    val routineOperationMessageState = remember { mutableStateOf<String?>(null) }
    var routineOperationMessage by routineOperationMessageState
    val routinesResultState = remember { mutableStateOf<List<Rutina>>(emptyList()) }
    var routinesResult by routinesResultState
    var shellError by remember { mutableStateOf<String?>(null) }
    val executionState = remember { mutableStateOf<EjecucionSnapshot?>(null) }
    var execution by executionState
    val executionMessageState = remember { mutableStateOf<String?>(null) }
    val pendingShellExecutionState = remember { mutableStateOf<EjecucionSnapshot?>(null) }
    var pendingShellExecution by pendingShellExecutionState
    val editorBusyState = remember { mutableStateOf(false) }
    var editorBusy by editorBusyState
    val editorRoutineState = rememberSaveable(stateSaver = routineSaver) { mutableStateOf<Rutina?>(null) }
    var editorRoutine by editorRoutineState
    // The id for a routine being created is generated once and saved, so the same id is still used
    // after recreation.
    val newRoutineId = rememberSaveable { mutableStateOf(UUID.randomUUID().toString()) }
    val editorNameState = rememberSaveable { mutableStateOf("") }
    var editorName by editorNameState
    val editorDescriptionState = rememberSaveable { mutableStateOf("") }
    var editorDescription by editorDescriptionState
    // A saved Int that is shared with openRoot, leaveFor and every account route.
    val accountStartRequestState = rememberSaveable { mutableStateOf(0) }
    val editorDirtyState = rememberSaveable { mutableStateOf(false) }
    var editorDirty by editorDirtyState
    // A non-null value both shows the discard dialog and names the tab to open if the user
    // confirms.
    val discardDestinationState = remember { mutableStateOf<HelpiTab?>(null) }
    var discardDestination by discardDestinationState
    // Holds the identity recorded when the discard dialog was requested. The confirm button
    // compares it with the current identity.
    val discardConfirmationOwnerState = remember { mutableStateOf<String?>(null) }
    val discardConfirmationOwner by discardConfirmationOwnerState

    // Binds the shared draft state to the top-level helper of the same name, so call sites here
    // need no arguments.
    fun discardPersonalDraft() = discardPersonalDraft(
        scope, activePictogramOwner, activePictogramId, pictogramDirty, pictogramBusy, personalRepository,
    )

    fun openRoot(target: HelpiTab) = openRoot(controller, accountStartRequestState, target)

    val pendingDestination = discardDestination
    if (pendingDestination != null) {
        // The confirm button closes the dialog first. If the account changed since the request, it
        // does nothing more, so another account's draft is neither discarded nor navigated away
        // from. Otherwise it clears the routine editor draft even when leaving the pictogram
        // editor, and then opens the chosen root tab.
        AlertDialog(
            onDismissRequest = { discardDestination = null },
            confirmButton = {
                TextButton(onClick = {
                    discardDestination = null
                    if (discardConfirmationOwner != session.identity()) return@TextButton
                    if (destination == "pictograma-editor") discardPersonalDraft()
                    editorDirty = false
                    editorRoutine = null
                    editorName = ""
                    editorDescription = ""
                    openRoot(pendingDestination)
                }) { Text("Salir sin guardar") }
            },
            dismissButton = {
                TextButton(onClick = { discardDestination = null }) { Text("Seguir editando") }
            },
            title = { Text("Cambios sin guardar") },
            text = {
                Text(
                    if (destination == "pictograma-editor") {
                        "El pictograma todavía no está guardado. Podés seguir editando o salir sin guardar."
                    } else {
                        "La rutina todavía no está guardada. Podés seguir editando o salir sin guardar."
                    }
                )
            }
        )
    }

    // drop(1) skips the first connectivity emission, so the list is reloaded only on later
    // changes. The identity is captured before listar and checked after it, so a list fetched for
    // a previous account, or a failed result, leaves the current list untouched.
    LaunchedEffect(repository) {
        repository.observarConectividad().drop(1).collect {
            val requestIdentity = session.identity()
            val result = repository.listar()
            if (session.identity() == requestIdentity && result is RutinasResult.Success) {
                routinesResult = result.value
            }
        }
    }

    LaunchedEffect(accountLink) {
        // Any link outside the routines scheme sends the user to the account route.
        // launchSingleTop keeps repeated links from stacking copies of that route.
        if (accountLink != null && !accountLink.startsWith("helpi://rutinas")) {
            controller.navigate("cuenta") { launchSingleTop = true }
        }
    }
    // Saved across recreation, so a link that has already been handled is not opened again after
    // the process is restored.
    var openedExecutionLink by rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(accountLink, destination) {
        // helpi://rutinas/ejecucion/{id} resumes that routine's active execution or starts it, once per link.
        val routineId = ExecutionDeepLink.routineId(accountLink)
        // The link is recorded before the suspending list call, so a restart caused by a change of
        // destination does not process the same link twice.
        if (routineId == null || accountLink == openedExecutionLink || destination == null) return@LaunchedEffect
        openedExecutionLink = accountLink
        // If listing fails or no routine has that id, the link is still marked as handled and
        // nothing else happens.
        val routine = (repository.listar() as? RutinasResult.Success)?.value?.find { it.id == routineId } ?: return@LaunchedEffect
        // When the resumed execution belongs to this routine, the execution route is opened.
        // Otherwise a new execution is started with the current identity.
        if (executionManager.reanudar(session.usuarioActual()?.uid)?.rutina?.id == routineId) controller.navigate("ejecucion")
        else startRoutineExecution(executionManager, routine, session.identity(), controller, session, executionState, routineOperationMessageState, routineOperationBusyState)
    }
    // Gives the extension every draft, busy flag and execution holder it needs. Notification
    // handling uses it to leave the current screen in the same way the bottom bar does.
    fun leaveFor(target: HelpiTab) = controller.leaveFor(
        destination = target,
        scope = scope,
        personalSaving = pictogramBusy,
        personalDirty = pictogramDirty,
        session = session,
        pendingDiscardOwner = discardConfirmationOwnerState,
        pendingDestination = discardDestinationState,
        personalDraftOwner = activePictogramOwner,
        personalDraftId = activePictogramId,
        personalRepository = personalRepository,
        rutinaSaving = editorBusyState,
        editorDirty = editorDirtyState,
        editingRoutine = editorRoutineState,
        editorNameDraft = editorNameState,
        editorDescriptionDraft = editorDescriptionState,
        ejecucionSaving = routineOperationBusyState,
        executionManager = executionManager,
        activeSnapshot = executionState,
        accountRootRequest = accountStartRequestState,
    )
    LaunchedEffect(notificationEventId, destination, visibleIdentity, session.identity()) {
        val eventId = notificationEventId ?: return@LaunchedEffect
        // The event is skipped while no graph exists, while an account switch is still unhandled,
        // or when no user is signed in. It is retried when any of its keys change.
        if (eventId == openedNotificationEventId || destination == null ||
            visibleIdentity != session.identity() || session.usuarioActual() == null
        ) return@LaunchedEffect
        // An unknown destination string ends the effect without marking the event as handled.
        val tab = when (notificationDestination) {
            "routines" -> HelpiTab.ROUTINES
            "pictograms" -> HelpiTab.PICTOGRAMS
            "account" -> HelpiTab.ACCOUNT
            else -> return@LaunchedEffect
        }
        // The event is marked as handled before navigating, so recompositions caused by the
        // navigation do not handle it again.
        openedNotificationEventId = eventId
        leaveFor(tab)
        if (tab == HelpiTab.ROUTINES) {
            // Opening the routines tab from a notification also reloads the list under the current
            // identity.
            routinesResult = refreshRoutines(
                repository, session, routinesResultState, detailRoutineState, controller, session.identity(),
            )
        }
    }
    LaunchedEffect(session.identity()) {
        val identity = session.identity()
        // On the first composition the two values are equal, because visibleIdentity starts from
        // session.identity(), so nothing is reset.
        if (visibleIdentity == identity) return@LaunchedEffect
        // Updating visibleIdentity re-keys the notification effects, so they run only after this
        // reset has happened.
        visibleIdentity = identity
        discardPersonalDraft()
        detailRoutine = null
        routineOperationBusy = false
        routineOperationMessage = null
        discardDestination = null
        execution = null
        pendingShellExecution = null
        editorRoutine = null
        editorName = ""
        editorDescription = ""
        editorDirty = false
        editorBusy = false
        routinesResult = emptyList()
        shellError = null
        // Routes that hold data of the previous account send the user back to the routines root.
        // popUpTo("rutinas") removes the entries above it, and launchSingleTop avoids a second
        // root.
        if (destination in setOf("ejecucion", "editor", "detalle", "ayuda-contactos", "pictograma-editor") ||
            destination?.startsWith("historial") == true
        ) {
            controller.navigate("rutinas") {
                popUpTo("rutinas")
                launchSingleTop = true
            }
        }
    }
    // Chains with the notification effect above: once that effect has opened the account tab and
    // the route becomes "cuenta", an account notification opens the companion route, once per
    // event and only when companion content was supplied.
    LaunchedEffect(destination, notificationEventId, notificationDestination, visibleIdentity, session.identity()) {
        val eventId = notificationEventId ?: return@LaunchedEffect
        if (eventId != openedCompanionEventId && visibleIdentity == session.identity() &&
            session.usuarioActual() != null && destination == "cuenta" &&
            notificationDestination == "account" && companionContent != null
        ) {
            openedCompanionEventId = eventId
            controller.navigate("acompanante") { launchSingleTop = true }
        }
    }
    LaunchedEffect(
        destination,
        notificationEventId,
        notificationExecutionId,
        visibleIdentity,
        session.identity()
    ) {
        val eventId = notificationEventId ?: return@LaunchedEffect
        // Opens the history entry for the notified execution, once per event, after the route has
        // reached "rutinas". This can happen right after the notification effect above has
        // switched to the routines tab.
        if (eventId != openedHistoryEventId && visibleIdentity == session.identity() &&
            session.usuarioActual() != null &&
            destination == "rutinas" && notificationExecutionId != null
        ) {
            openedHistoryEventId = eventId
            controller.navigate("historial?executionId=$notificationExecutionId") {
                launchSingleTop = true
            }
        }
    }
    // Every route reads the merged bundled and personal pictograms from this composition local
    // instead of taking them as a parameter.
    CompositionLocalProvider(LocalRoutinePictograms provides pictograms) {
        Scaffold(
            modifier = modifier,
            bottomBar = {
                RutinasNavigationBottomBar(
                    route = destination,
                    nav = controller,
                    personalDirty = pictogramDirty,
                    session = session,
                    personalDraftOwner = activePictogramOwner,
                    personalDraftId = activePictogramId,
                    scope = scope,
                    personalRepository = personalRepository,
                    editorDirty = editorDirtyState,
                    editingRoutine = editorRoutineState,
                    editorNameDraft = editorNameState,
                    editorDescriptionDraft = editorDescriptionState,
                    executionManager = executionManager,
                    accountRootRequest = accountStartRequestState,
                    personalSaving = pictogramBusy,
                    pendingDiscardOwner = discardConfirmationOwnerState,
                    pendingDestination = discardDestinationState,
                    rutinaSaving = editorBusyState,
                    ejecucionSaving = routineOperationBusyState,
                    activeSnapshot = executionState,
                )()
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { padding ->
            NavHost(controller, "rutinas", Modifier.padding(padding)) {
                composable("rutinas") {
                    RutinasScreenRoute(
                        session = session,
                        executionManager = executionManager,
                        repository = repository,
                        templates = templates,
                        nav = controller,
                        access = policy,
                        detailedRoutine = detailRoutineState,
                        editorDirty = editorDirtyState,
                        editingRoutine = editorRoutineState,
                        editorName = editorNameState,
                        editorDescription = editorDescriptionState,
                        scope = scope,
                        visibleIdentity = visibleIdentityState,
                        displayName = displayName.orEmpty(),
                        accountRootRequest = accountStartRequestState,
                        status = routineOperationMessageState,
                        routines = routinesResultState,
                        pendingExecution = pendingShellExecutionState,
                        currentExecution = executionState,
                    )(this, it)
                }
                // The route content is built with the shared holders and then invoked with the
                // back stack entry inside its own receiver scope.
                composable("detalle") {
                    with(
                        RoutineDetailContent(
                            editorDirty = editorDirtyState,
                            editingRoutine = editorRoutineState,
                            editorName = editorNameState,
                            editorDescription = editorDescriptionState,
                            nav = controller,
                            scope = scope,
                            session = session,
                            visibleIdentity = visibleIdentityState,
                            access = policy,
                            repository = repository,
                            detailedRoutine = detailRoutineState,
                            executionManager = executionManager,
                            status = routineOperationMessageState,
                            routines = routinesResultState,
                            executionBusy = routineOperationBusyState,
                            currentExecution = executionState,
                        )
                    ) { invoke(it) }
                }
                composable("editor") {
                    RutinasNavigationEditorRoute(
                        session = session,
                        nav = controller,
                        personalDirtyState = pictogramDirty,
                        personalDraftOwnerState = activePictogramOwner,
                        personalDraftIdState = activePictogramId,
                        scope = scope,
                        personalRepository = personalRepository,
                        editorDirtyState = editorDirtyState,
                        editingRoutineState = editorRoutineState,
                        editorNameState = editorNameState,
                        editorDescriptionState = editorDescriptionState,
                        executionManager = executionManager,
                        accountRootRequestState = accountStartRequestState,
                        visibleIdentityState = visibleIdentityState,
                        access = policy,
                        repository = repository,
                        newRoutineIdState = newRoutineId,
                        detailedRoutineState = detailRoutineState,
                        pictograms = pictograms,
                        personalBusyState = pictogramBusy,
                        discardOwnerState = discardConfirmationOwnerState,
                        discardDestinationState = discardDestinationState,
                        savingState = editorBusyState,
                        executionBusyState = routineOperationBusyState,
                        currentExecutionState = executionState,
                        statusState = routineOperationMessageState,
                        routinesState = routinesResultState,
                    )
                }
                composable("plantillas") {
                    with(
                        TemplatesRoute(
                            access = policy,
                            editorDirty = editorDirtyState,
                            editingRoutine = editorRoutineState,
                            editorName = editorNameState,
                            editorDescription = editorDescriptionState,
                            nav = controller,
                            templates = templates,
                            detailedRoutine = detailRoutineState,
                            status = routineOperationMessageState,
                        )
                    ) { Route(it) }
                }
                composable("cuenta") {
                    // Account content receives the shared Int holder, so account screens opened
                    // from different routes share it.
                    RutinasNavigationAccountContent(accountContent, accountStartRequestState)(this, it)
                }
                composable("acompanante") {
                    CompanionOrAccountContent(companionContent, accountContent, accountStartRequestState)(this, it)
                }
                composable("ayuda-contactos") {
                    with(AccountRootRoute(controller, executionContactsContent, accountContent, accountStartRequestState)) {
                        Route(it)
                    }
                }
                composable("ejecucion") {
                    EjecucionContent(
                        session, executionManager, scope, controller, repository, detailRoutineState,
                        visibleIdentityState, policy, stepHelp, executionState, routineOperationBusyState,
                        routinesResultState, executionMessageState,
                    )(this, it)
                }
                // The query argument is nullable and defaults to null, so the history route can be
                // opened with or without an execution id.
                composable(
                    route = "historial?executionId={executionId}",
                    arguments = listOf(navArgument("executionId") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    }),
                ) {
                    ExecutionHistoryEntryContent(historial, controller, session)(this, it)
                }
                composable("pictogramas") {
                    // Keyed by owner so the library state resets when the account changes
                    key(personalOwner) {
                        BibliotecaPictogramasScreen(
                            pictograms = pictograms,
                            onBack = { controller.popBackStack() },
                            onOpenAccount = { openRoot(HelpiTab.ACCOUNT) },
                            pictogramErrorMessage = pictogramError.second.takeIf { pictogramError.first == personalOwner },
                            onNew = personalOwner?.let {
                                {
                                    // The previous draft is discarded before its owner and id are
                                    // replaced; each new draft gets a random UUID.
                                    discardPersonalDraft()
                                    activePictogramOwner.value = it
                                    activePictogramId.value = UUID.randomUUID().toString()
                                    controller.navigate("pictograma-editor") { launchSingleTop = true }
                                }
                            },
                        )
                    }
                }
                composable("pictograma-editor") {
                    // A null owner is passed on as an empty string.
                    RutinasNavigationPictogramsContent(
                        nav = controller,
                        personalDirty = pictogramDirty,
                        session = session,
                        personalDraftOwner = activePictogramOwner,
                        personalDraftId = activePictogramId,
                        scope = scope,
                        personalRepository = personalRepository,
                        editorDirty = editorDirtyState,
                        editingRoutine = editorRoutineState,
                        editorNameDraft = editorNameState,
                        editorDescriptionDraft = editorDescriptionState,
                        executionManager = executionManager,
                        accountRootRequest = accountStartRequestState,
                        currentOwner = personalOwner.orEmpty(),
                        personalSaving = pictogramBusy,
                        pendingDiscardOwner = discardConfirmationOwnerState,
                        pendingDestination = discardDestinationState,
                        rutinaSaving = editorBusyState,
                        ejecucionSaving = routineOperationBusyState,
                        activeSnapshot = executionState,
                    )(this, it)
                }
            }
        }
    }
}

/**
 * Builds the string that every effect compares to detect an account change. It joins uid, role,
 * the two linked uids and the creation permission, so a change in any of these counts as a new
 * identity and triggers the reset above. With no user the result is "guest". Absent values are
 * inserted as the text null.
 */
internal fun SessionProvider.identity(): String {
    val user = usuarioActual()
    return user
        ?.let {
            "${it.uid}:${it.rol}:${it.usuarioACargoUid}:${it.tutorVinculadoUid}:${it.puedeCrearRutinas}"
        }
        .orEmpty()
        .ifEmpty { "guest" }
}

/**
 * A personal owner exists only in registered mode with a non-blank uid. In every other case the
 * result is null, so personal pictograms are neither loaded nor shown.
 */
internal fun SessionProvider.personalOwnerUid(): String? =
    usuarioActual()?.uid?.takeIf { it.isNotBlank() && modo() == ModoSesion.REGISTRADO }
