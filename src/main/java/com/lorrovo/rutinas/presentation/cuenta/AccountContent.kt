/*
 * Renders the account tab as a state machine over one saved AccountAction. Null shows
 * AccountRoute, SIGN_IN shows the auth screen, SIGN_OUT lays a logout dialog over the route, and
 * every other action shows a scrolling page that AccountSection fills. All data comes from
 * AccountViewModel.state and every change goes back through view-model calls; local remember flags
 * only open or close dialogs. Sensitive actions start with startSensitive. ValidationDialog then
 * appears while state carries both a validation handle and an action, and cancelValidation or
 * submitValidation ends it.
 */
package com.lorrovo.rutinas.presentation.cuenta

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.features.cuenta.ui.AccountAction
import com.lorrovo.frontend.features.cuenta.ui.AccountRoute
import com.lorrovo.frontend.features.cuenta.ui.accountProfile
import com.lorrovo.rutinas.domain.model.TrustedContact
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.presentation.cuenta.sections.AccountDataSection
import com.lorrovo.rutinas.presentation.cuenta.sections.AccountDialog
import com.lorrovo.rutinas.presentation.cuenta.sections.ContactEditor
import com.lorrovo.rutinas.presentation.cuenta.sections.ContactSourceDialog
import com.lorrovo.rutinas.presentation.cuenta.sections.EmergencyCallSection
import com.lorrovo.rutinas.presentation.cuenta.sections.GeneralPreferencesSection
import com.lorrovo.rutinas.presentation.cuenta.sections.NotificationControlSection
import com.lorrovo.rutinas.presentation.cuenta.sections.ProfileHeaderSection
import com.lorrovo.rutinas.presentation.cuenta.sections.TrustedContactsSection
import com.lorrovo.rutinas.presentation.cuenta.sections.phoneContactPickerIntent
import com.lorrovo.rutinas.presentation.cuenta.sections.readSelectedPhoneContact
import com.lorrovo.rutinas.security.SensitiveActionType
import com.lorrovo.rutinas.security.ValidationHandle
import java.util.UUID

/**
 * The Cuenta tab (RutinasNavigation's accountContent): AccountRoute with the session's profile,
 * each AccountAction opening the section that serves it, starting at initial (e.g. COMPANION for
 * companionContent). A new openRootSignal, a tap on the tab, closes the open section.
 */
@Composable
fun AccountContent(
    openRootSignal: Int,
    session: SessionProvider,
    initial: AccountAction? = null,
    viewModel: AccountViewModel = hiltViewModel(),
) {
    // Single source of the account, preferences, contacts, busy flag and messages for every
    // section below.
    val state by viewModel.state.collectAsState()
    // Saved across configuration changes; it starts at initial, so companionContent opens straight
    // on COMPANION.
    var section by rememberSaveable { mutableStateOf(initial) }
    // Seeded with the first signal, so the value present on entry closes nothing.
    var seenSignal by rememberSaveable { mutableIntStateOf(openRootSignal) }
    LaunchedEffect(openRootSignal) {
        // Example: opened with signal 3, seenSignal is 3; a tap that raises it to 4 differs, so
        // seenSignal becomes 4 and the route shows again, while re-entering with 4 changes
        // nothing.
        if (openRootSignal != seenSignal) {
            seenSignal = openRootSignal
            section = null
        }
    }
    // Refreshes once each time this content enters composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }
    val close = { section = null }
    when (val open = section) {
        AccountAction.SIGN_IN -> {
            // A sign-in or sign-up that succeeds while the form is open closes it.
            val successAtOpen = remember { state.authSuccess }
            LaunchedEffect(state.authSuccess) { if (state.authSuccess != successAtOpen) close() }
            // Back also tells the view model the form was dismissed, then closes it.
            AccountAuthScreen(
                busy = state.busy,
                error = state.authError,
                onClearError = viewModel::clearAuthError,
                onSignIn = viewModel::signIn,
                onRegister = viewModel::register,
                onBack = { viewModel.dismissAuthForm(); close() },
                notice = state.recoveryNotice,
                onPasswordReset = viewModel::sendPasswordReset,
            )
        }
        // SIGN_OUT keeps the route visible under its dialog.
        null, AccountAction.SIGN_OUT -> Column(Modifier.fillMaxSize()) {
            (state.refreshError ?: state.message)?.let { HelpiMessage(it, Modifier.padding(horizontal = 22.dp)) }
            Box(Modifier.weight(1f)) {
                // Session profile with account overrides, where a blank display name becomes null;
                // picking an action in the route opens its section.
                AccountRoute(
                    session.accountProfile().copy(
                        name = state.account.displayName.ifBlank { null },
                        photoPath = state.account.localPhotoPath,
                        companionName = state.account.linkedName,
                    ),
                ) { section = it }
            }
            if (open == AccountAction.SIGN_OUT) {
                // Both buttons close right away and leave the rest to the view model:
                // logout(false) for this device, logout(true) for all devices.
                AccountDialog(
                    onDismiss = close,
                    title = { Text("Cerrar sesión") },
                    content = {
                        HelpiButton(onClick = { viewModel.logout(false); close() }, modifier = Modifier.fillMaxWidth()) {
                            Text("Salir de este dispositivo")
                        }
                        TextButton(onClick = { viewModel.logout(true); close() }) { Text("Salir de todos los dispositivos") }
                    },
                    confirm = { TextButton(onClick = close) { Text("Cancelar") } },
                )
            }
        }
        else -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Back is disabled while busy; otherwise leaving resets section to null.
            HelpiBack("Cuenta", close, enabled = !state.busy)
            state.message?.let { HelpiMessage(it) }
            // open is non-null here and never SIGN_IN or SIGN_OUT, which AccountSection ignores.
            AccountSection(open, state, viewModel)
        }
    }
}

/**
 * Body for one action; SIGN_IN and SIGN_OUT render nothing because AccountContent handles them
 * before this point.
 */
@Composable
private fun AccountSection(section: AccountAction, state: AccountUiState, viewModel: AccountViewModel) {
    val context = LocalContext.current
    // Null when nobody is signed in, which hides the notification control under VOICE.
    val session = state.account.session
    when (section) {
        AccountAction.PROFILE -> {
            // System content picker; a cancelled pick returns null and changes nothing, and
            // otherwise the Uri string goes to setPhoto.
            val photo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                uri?.let { viewModel.setPhoto(it.toString()) }
            }
            ProfileHeaderSection(state.account.displayName, state.account.localPhotoPath) { photo.launch("image/*") }
        }
        AccountAction.GENERAL, AccountAction.VOICE -> {
            // One section serves two actions: GENERAL shows appearance settings and VOICE shows
            // notification settings.
            GeneralPreferencesSection(
                value = state.preferences,
                theme = viewModel::theme,
                notifications = viewModel::notifications,
                sound = viewModel::sound,
                vibration = viewModel::vibration,
                onLowStimulusChange = viewModel::lowStimulus,
                onReadingScaleChange = viewModel::readingScale,
                onAutoReadStepsChange = viewModel::autoReadSteps,
                showAppearance = section == AccountAction.GENERAL,
                showNotifications = section == AccountAction.VOICE,
                onPictogramBackgroundChange = viewModel::pictogramBackground,
            )
            // Remote notification controls need a signed-in session.
            if (section == AccountAction.VOICE && session != null) {
                NotificationControlSection(session, state.notificationSettings, viewModel::remoteNotifications, viewModel::parentalLock)
            }
        }
        AccountAction.CONTACTS -> TrustedContacts(state, viewModel)
        AccountAction.EMERGENCY -> {
            // Id of the last contact dialed here; it is kept only while this branch stays
            // composed.
            var attempted by remember { mutableStateOf<String?>(null) }
            // The callback returns true when the copy or dial went through, and false when no
            // phone app exists.
            EmergencyCallSection(state.contacts.contacts, state.account.lastEmergencyCallAt, attempted) { contact, copy ->
                if (copy) {
                    // With no clipboard service the copy is skipped but still reports true.
                    context.getSystemService(ClipboardManager::class.java)
                        ?.setPrimaryClip(ClipData.newPlainText(contact.name, contact.phone))
                    true
                } else {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in, without placing
                        // the call.
                        context.startActivity(
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:${contact.phone}"))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                        // Marked and recorded only after startActivity returned without throwing.
                        attempted = contact.id
                        viewModel.recordCall()
                        true
                    } catch (_: ActivityNotFoundException) {
                        // Reported through the view model's message instead of crashing.
                        viewModel.message("No encontramos una aplicación de Teléfono.")
                        false
                    }
                }
            }
        }
        AccountAction.ACCOUNT, AccountAction.COMPANION -> AccountDataContent(section == AccountAction.ACCOUNT, state, viewModel)
        // Exhaustive branch; AccountContent never sends these actions here.
        AccountAction.SIGN_IN, AccountAction.SIGN_OUT -> Unit
    }
}

/**
 * Adding a contact goes through the source dialog, then the picker or a blank form, then
 * ContactEditor; editing stays non-null until cancel or a completed save clears it.
 */
@Composable
private fun TrustedContacts(state: AccountUiState, viewModel: AccountViewModel) {
    val context = LocalContext.current
    var choosingSource by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<TrustedContact?>(null) }
    // A cancelled pick leaves no data Uri and nothing happens; a read failure shows its message or
    // a fallback, and a contact that is read opens the editor as a new entry with a random id.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.let { uri ->
            runCatching { readSelectedPhoneContact(context.contentResolver, uri) }
                .onSuccess { (name, phone) -> editing = TrustedContact(UUID.randomUUID().toString(), name, phone) }
                .onFailure { viewModel.message(it.message ?: "No pudimos leer ese contacto.") }
        }
    }
    TrustedContactsSection(
        book = state.contacts,
        add = { choosingSource = true },
        edit = { editing = it },
        delete = { viewModel.deleteContact(it.id) },
        primary = { viewModel.selectPrimary(it.id) },
    )
    // Shown only while the account reports a sync conflict, and offers reapplyContacts.
    if (state.account.syncConflict) {
        TextButton(onClick = viewModel::reapplyContacts) { Text("Volver a aplicar mis contactos") }
    }
    if (choosingSource) {
        // Each choice closes the source dialog first; manual starts an editor with an empty name
        // and phone.
        ContactSourceDialog(
            agenda = { choosingSource = false; picker.launch(phoneContactPickerIntent()) },
            manual = { choosingSource = false; editing = TrustedContact(UUID.randomUUID().toString(), "", "") },
            cancel = { choosingSource = false },
        )
    }
    // save passes a callback that clears editing, so the editor closes only when the view model
    // invokes it.
    editing?.let { contact ->
        ContactEditor(contact, state.contacts, state.busy, save = { viewModel.saveContact(it) { editing = null } }, cancel = { editing = null })
    }
}

/** The privacy part (ACCOUNT) or the companion part (COMPANION) of AccountDataSection, with their dialogs. */
@Composable
private fun AccountDataContent(privacy: Boolean, state: AccountUiState, viewModel: AccountViewModel) {
    // Local dialog flags; they reset whenever this content leaves composition.
    var choosingPassword by remember { mutableStateOf(false) }
    var askingInvitation by remember { mutableStateOf(false) }
    var accepting by remember { mutableStateOf(false) }
    // Deleting the account and approving a tutor change go through startSensitive, so they wait
    // for ValidationDialog instead of acting at once.
    AccountDataSection(
        account = state.account,
        verify = viewModel::verifyEmail,
        changePassword = { choosingPassword = true },
        delete = { viewModel.startSensitive(SensitiveActionType.DELETE_ACCOUNT) },
        invitation = { askingInvitation = true },
        accept = { accepting = true },
        request = viewModel::requestTutorChange,
        approve = { viewModel.startSensitive(SensitiveActionType.APPROVE_TUTOR_CHANGE) },
        reject = viewModel::rejectTutorChange,
        revoke = viewModel::revokeTutor,
        onPuedeCrearRutinasChange = viewModel::assistedRoutineCreationAllowed,
        showPrivacy = privacy,
        showCompanion = !privacy,
    )
    if (choosingPassword) {
        // Closes the chooser before starting, so only the validation dialog follows.
        val start = { action: SensitiveActionType -> choosingPassword = false; viewModel.startSensitive(action) }
        val session = state.account.session
        // The own password is always offered; the security key is offered to a USUARIO or to a
        // tutor with usuarioACargoUid, and recovery only to a USUARIO. Example: a tutor with no
        // linked assisted person, or no session at all, sees only the first option.
        AccountDialog(
            onDismiss = { choosingPassword = false },
            title = { Text("Cambiar contraseña") },
            content = {
                TextButton(onClick = { start(SensitiveActionType.CHANGE_OWN_PASSWORD) }) { Text("Contraseña de ingreso") }
                // The security key is the assisted person's: their own, or the one of the tutor's
                // linked assisted person.
                if (session?.rol == Rol.USUARIO || session?.usuarioACargoUid != null) {
                    TextButton(onClick = { start(SensitiveActionType.CHANGE_TUTOR_PASSWORD) }) { Text("Clave de seguridad") }
                }
                if (session?.rol == Rol.USUARIO) {
                    TextButton(onClick = { start(SensitiveActionType.RECOVER_TUTOR_PASSWORD) }) { Text("Olvidé la clave de seguridad") }
                }
            },
            confirm = { TextButton(onClick = { choosingPassword = false }) { Text("Cancelar") } },
        )
    }
    if (askingInvitation) {
        // The dialog closes first, then the trimmed text goes to invitation.
        TextDialog("Invitar a la persona asistida", "Gmail de la persona asistida", "Crear enlace", { askingInvitation = false }) {
            askingInvitation = false
            viewModel.invitation(it)
        }
    }
    // The link stays on screen until clearInvitation empties state.invitation.
    state.invitation?.let { link ->
        AccountDialog(
            onDismiss = viewModel::clearInvitation,
            title = { Text("Enlace de invitación") },
            content = {
                Text("Compartí este enlace con la persona asistida. Vence en 29 minutos.")
                SelectionContainer { Text(link) }
            },
            confirm = { TextButton(onClick = viewModel::clearInvitation) { Text("Listo") } },
        )
    }
    if (accepting) {
        // Same pattern: the trimmed pasted link goes to acceptInvitation.
        TextDialog("Aceptar invitación", "Enlace de invitación", "Aceptar", { accepting = false }) {
            accepting = false
            viewModel.acceptInvitation(it)
        }
    }
    // Always composed, but shows only while state holds both a validation handle and an action.
    ValidationDialog(state, viewModel)
}

/** Asks for the tutor password or the email link, as the validation's mechanism says. */
@Composable
private fun ValidationDialog(state: AccountUiState, viewModel: AccountViewModel) {
    // If either is missing, no dialog shows.
    val handle = state.validation ?: return
    val action = state.action ?: return
    // Keyed on the handle, so a new validation starts with empty fields.
    var value by remember(handle) { mutableStateOf("") }
    var newPassword by remember(handle) { mutableStateOf("") }
    // TUTOR_PASSWORD masks the input; any other mechanism asks for the emailed link in plain text
    // and offers resending it.
    val tutorPassword = handle.mechanism == ValidationHandle.Mechanism.TUTOR_PASSWORD
    AccountDialog(
        onDismiss = viewModel::cancelValidation,
        title = { Text("Confirmá que sos vos") },
        content = {
            state.message?.let { Text(it) }
            Text(
                if (tutorPassword) "Escribí la clave de seguridad."
                else "Te enviamos un enlace por correo. Pegalo acá para continuar.",
            )
            OutlinedTextField(
                value = value,
                onValueChange = { value = it },
                label = { Text(if (tutorPassword) "Clave de seguridad" else "Enlace del correo") },
                visualTransformation = if (tutorPassword) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
                modifier = Modifier.fillMaxWidth(),
            )
            if (action in setOf(
                    SensitiveActionType.CHANGE_OWN_PASSWORD,
                    SensitiveActionType.CHANGE_TUTOR_PASSWORD,
                    SensitiveActionType.RECOVER_TUTOR_PASSWORD,
                )
            ) {
                // Only the three password actions ask for a new password; the other actions submit
                // an empty string as newPassword.
                OutlinedTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    label = { Text("Nueva contraseña") },
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            if (!tutorPassword) TextButton(onClick = viewModel::resend, enabled = !state.busy) { Text("Reenviar enlace") }
        },
        confirm = {
            HelpiButton(onClick = { viewModel.submitValidation(value, newPassword) }, enabled = !state.busy) { Text("Confirmar") }
        },
        dismiss = { TextButton(onClick = viewModel::cancelValidation) { Text("Cancelar") } },
    )
}

/**
 * Single-line input dialog. Callers show it behind a flag, so its text starts empty each time it
 * opens, and confirm receives the trimmed text, which may be empty.
 */
@Composable
private fun TextDialog(title: String, label: String, confirmLabel: String, dismiss: () -> Unit, confirm: (String) -> Unit) {
    var value by remember { mutableStateOf("") }
    AccountDialog(
        onDismiss = dismiss,
        title = { Text(title) },
        content = { OutlinedTextField(value, { value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true) },
        confirm = { HelpiButton(onClick = { confirm(value.trim()) }) { Text(confirmLabel) } },
        dismiss = { TextButton(onClick = dismiss) { Text("Cancelar") } },
    )
}
