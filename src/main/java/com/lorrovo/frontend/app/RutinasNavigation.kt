package com.lorrovo.frontend.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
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
import com.lorrovo.frontend.features.rutinas.ui.LocalRoutinePictograms
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import java.util.UUID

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
    val historial = remember(context, session) { ExecutionHistoryRepository(context, session) }
    var openedHistoryEventId by rememberSaveable { mutableStateOf<String?>(null) }
    var openedNotificationEventId by rememberSaveable { mutableStateOf<String?>(null) }
    var openedCompanionEventId by rememberSaveable { mutableStateOf<String?>(null) }
    val catalog = remember(context) { PictogramCatalog(context).load() }
    val templates = remember(context) { RoutineTemplateCatalog(context).load() }
    val controller = rememberNavController()
    val destination = controller.currentBackStackEntryAsState().value?.destination?.route
    val scope = rememberCoroutineScope()
    val policy = remember(session) { ExecutionAccessPolicy(session) }
    var visibleIdentity by rememberSaveable { mutableStateOf(session.identity()) }
    val personalRepository = remember(context, session) {
        PersonalPictogramRepository(context) { session.personalOwnerUid() }
    }
    val personalChange by personalRepository.changes.collectAsState()
    val personalOwner = session.personalOwnerUid()
    var personalState by remember { mutableStateOf<Pair<String?, List<Pictogram>>>(null to emptyList()) }
    var pictogramError by remember { mutableStateOf<Pair<String?, String?>>(null to null) }
    // The list is only shown when it is tagged with the current non-null owner. A stale pair
    // yields an empty list.
    val visiblePersonalPictograms = personalState
        .takeIf { it.first == personalOwner && personalOwner != null }
        ?.second
        .orEmpty()
    // Bundled catalog entries come first, followed by the owner's personal pictograms.
    val pictograms = catalog + visiblePersonalPictograms
    var activePictogramOwner by rememberSaveable { mutableStateOf<String?>(null) }
    var activePictogramId by rememberSaveable { mutableStateOf<String?>(null) }
    var pictogramDirty by rememberSaveable { mutableStateOf(false) }
    var pictogramBusy by remember { mutableStateOf(false) }

    // Reloads the personal pictograms of the current owner, ignoring results for a previous owner.
    LaunchedEffect(personalOwner, personalChange, destination == "pictogramas") {
        val owner = personalOwner
        // Clearing first means the previous owner's pictograms are never shown while the new list
        // loads.
        personalState = null to emptyList()
        pictogramError = owner to null
        if (owner == null) return@LaunchedEffect
        try {
            val loaded = personalRepository.list(owner)
            // The owner is checked again after the suspending load, so a list fetched for a
            // previous owner is dropped.
            if (session.personalOwnerUid() == owner) personalState = owner to loaded
        } catch (e: Exception) {
            // Cancellation is rethrown so that a restart of the effect is not reported as a load
            // failure.
            if (e is CancellationException) throw e
            if (session.personalOwnerUid() == owner) {
                pictogramError = owner to "No se pudieron cargar tus pictogramas. Volvé a entrar en Pictogramas."
            }
        }
    }

    // A null routine is saved as "" and restored as null. Any non-empty string is decoded with
    // RutinaSnapshotCodec.
    val routineSaver = remember {
        Saver<Rutina?, String>(
            save = { rutina -> rutina?.let { RutinaSnapshotCodec.encode(it) } ?: "" },
            restore = { saved -> saved.takeIf { it.isNotEmpty() }?.let { RutinaSnapshotCodec.decode(it) } }
        )
    }
    var detailRoutine by rememberSaveable(stateSaver = routineSaver) { mutableStateOf<Rutina?>(null) }
    var routineOperationBusy by remember { mutableStateOf(false) }
    var routineOperationMessage by remember { mutableStateOf<String?>(null) }
    var routinesResult by remember { mutableStateOf<List<Rutina>>(emptyList()) }
    var shellError by remember { mutableStateOf<String?>(null) }
    var execution by remember { mutableStateOf<EjecucionSnapshot?>(null) }
    var pendingShellExecution by remember { mutableStateOf<EjecucionSnapshot?>(null) }
    var editorBusy by remember { mutableStateOf(false) }
    var editorRoutine by rememberSaveable(stateSaver = routineSaver) { mutableStateOf<Rutina?>(null) }
    // Saved across recreation so a routine being created keeps the same id.
    var newRoutineId by rememberSaveable { mutableStateOf(UUID.randomUUID().toString()) }
    var editorName by rememberSaveable { mutableStateOf("") }
    var editorDescription by rememberSaveable { mutableStateOf("") }
    var accountStartRequest by rememberSaveable { mutableStateOf(0) }
    var editorDirty by rememberSaveable { mutableStateOf(false) }
    var discardDestination by remember { mutableStateOf<HelpiTab?>(null) }
    var discardConfirmationOwner by remember { mutableStateOf<String?>(null) }

    fun discardPersonalDraft() {
        val owner = activePictogramOwner
        val id = activePictogramId
        activePictogramId = null
        activePictogramOwner = null
        pictogramDirty = false
        pictogramBusy = false
        // State is reset synchronously. The repository discard runs afterwards and needs both
        // owner and id.
        if (owner != null && id != null) scope.launch { personalRepository.discard(owner, id) }
    }

    // Returns the current list unchanged when the session changed while loading.
    suspend fun refreshRoutines(requestIdentity: String): List<Rutina> {
        val result = repository.listar()
        // The snapshot is taken before listar() suspends, so a response that arrives after a
        // session switch is discarded.
        if (session.identity() != requestIdentity) return routinesResult
        val routines = if (result is RutinasResult.Success) result.value else null
        if (routines == null) return routinesResult
        // A detail routine counts only if it was in the previous list. If it disappears from the
        // new list, it is cleared and its screen is popped.
        val selected = detailRoutine?.takeIf { current ->
            routinesResult.any { it.id == current.id && it.ownerUid == current.ownerUid }
        }
        if (selected != null) {
            detailRoutine = routines.firstOrNull { it.id == selected.id && it.ownerUid == selected.ownerUid }
            if (detailRoutine == null && controller.currentDestination?.route == "detalle") {
                controller.popBackStack()
            }
        }
        return routines
    }

    fun openRoot(target: HelpiTab) {
        // This is a counter rather than a flag, so every tap on the account tab passes a new value
        // to accountContent.
        if (target == HelpiTab.ACCOUNT) accountStartRequest++
        controller.popBackStack("rutinas", inclusive = false)
        // After popping back to "rutinas", navigating again to the routines tab would be
        // redundant.
        if (target == HelpiTab.ROUTINES && controller.currentDestination?.route == "rutinas") return
        controller.navigate(target.route) {
            popUpTo(controller.graph.startDestinationId)
            launchSingleTop = true
        }
    }

    val pendingDestination = discardDestination
    if (pendingDestination != null) {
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

    LaunchedEffect(repository) {
        // The first emitted value is skipped, so only later connectivity changes trigger a reload.
        repository.observarConectividad().drop(1).collect {
            val requestIdentity = session.identity()
            val result = repository.listar()
            if (session.identity() == requestIdentity && result is RutinasResult.Success) {
                routinesResult = result.value
            }
        }
    }

    LaunchedEffect(accountLink) {
        if (accountLink != null && !accountLink.startsWith("helpi://rutinas")) {
            controller.navigate("cuenta") { launchSingleTop = true }
        }
    }
    fun leaveFor(target: HelpiTab) {
        when (controller.currentDestination?.route) {
            "pictograma-editor" -> {
                // Leaving is blocked while a save is running. A dirty draft asks for confirmation
                // and records the session that asked.
                if (pictogramBusy) return
                if (pictogramDirty) {
                    discardConfirmationOwner = session.identity()
                    discardDestination = target
                    return
                }
                discardPersonalDraft()
            }
            "editor" -> {
                if (editorBusy) return
                if (editorDirty) {
                    discardConfirmationOwner = session.identity()
                    discardDestination = target
                    return
                }
                editorRoutine = null
                editorName = ""
                editorDescription = ""
            }
            "ejecucion", "ayuda-contactos" -> {
                if (routineOperationBusy) return
                scope.launch {
                    val sessionAtRequest = session.identity()
                    if (session.usuarioActual() == null) executionManager.limpiarInvitado()
                    // Guest cleanup suspends, so the switch is abandoned if the session changed
                    // meanwhile.
                    if (session.identity() != sessionAtRequest) return@launch
                    execution = null
                    openRoot(target)
                }
                return
            }
        }
        openRoot(target)
    }
    LaunchedEffect(notificationEventId, destination, visibleIdentity, session.identity()) {
        val eventId = notificationEventId ?: return@LaunchedEffect
        // Each notification event is handled once. It waits until the nav graph has a destination
        // and the visible identity matches the live session.
        if (eventId == openedNotificationEventId || destination == null ||
            visibleIdentity != session.identity() || session.usuarioActual() == null
        ) return@LaunchedEffect
        val tab = when (notificationDestination) {
            "routines" -> HelpiTab.ROUTINES
            "pictograms" -> HelpiTab.PICTOGRAMS
            "account" -> HelpiTab.ACCOUNT
            else -> return@LaunchedEffect
        }
        // The event is marked before navigating, so recompositions caused by the navigation do not
        // handle it again.
        openedNotificationEventId = eventId
        leaveFor(tab)
        if (tab == HelpiTab.ROUTINES) routinesResult = refreshRoutines(session.identity())
    }
    LaunchedEffect(session.identity()) {
        val identity = session.identity()
        // visibleIdentity survives recreation, so restoring under the same session does not wipe
        // drafts. Only a real identity change resets everything below.
        if (visibleIdentity == identity) return@LaunchedEffect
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
        // Screens that hold data from the previous session fall back to "rutinas". History routes
        // carry a query, so they are matched by prefix.
        if (destination in setOf("ejecucion", "editor", "detalle", "ayuda-contactos", "pictograma-editor") ||
            destination?.startsWith("historial") == true
        ) {
            controller.navigate("rutinas") {
                popUpTo("rutinas")
                launchSingleTop = true
            }
        }
    }
    LaunchedEffect(destination, notificationEventId, notificationDestination, visibleIdentity, session.identity()) {
        val eventId = notificationEventId ?: return@LaunchedEffect
        // This runs as a second hop. Once an account notification has brought the user to
        // "cuenta", the companion screen is pushed once per event.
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
        // The execution history opens only from "rutinas", once per event, and only for a
        // signed-in user whose identity matches.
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
    CompositionLocalProvider(LocalRoutinePictograms provides pictograms) {
        Scaffold(
            modifier = modifier,
            bottomBar = {
                NavigationBar {
                    HelpiTab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = destination == tab.route,
                            onClick = { leaveFor(tab) },
                            icon = {},
                            label = { Text(tab.name) }
                        )
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { _ ->
            accountContent(accountStartRequest)
        }
    }
}

/**
 * Builds a session key from uid, role, linked users and the routine-creation flag, so a change in
 * any of them counts as a different session. A signed-in user always yields a non-empty string
 * with colons, so "guest" appears only when there is no user.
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
 * Null unless the session is REGISTRADO and the uid is non-blank. Guests and other modes never get
 * personal pictograms.
 */
internal fun SessionProvider.personalOwnerUid(): String? =
    usuarioActual()?.uid?.takeIf { it.isNotBlank() && modo() == ModoSesion.REGISTRADO }
