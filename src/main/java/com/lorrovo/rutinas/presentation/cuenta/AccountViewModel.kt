/*
 * Backs the account screen. It merges the account with its contact book, general preferences,
 * notification settings and a local transient state into one observable UI state, and runs the
 * user's actions. Most actions go through work, which runs one at a time behind a busy flag and
 * turns failures into Spanish user messages. Auth actions also get a timeout and an authGeneration
 * check, so results that arrive after the form is dismissed do not show an error. Sensitive
 * actions run in order: startSensitive stores a validation handle and action, then resend or
 * submitValidation use them, and cancelValidation, logout or an expired session clear them.
 */
package com.lorrovo.rutinas.presentation.cuenta

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.lorrovo.rutinas.data.account.GeneralPreferencesDataStore
import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.model.ContactBook
import com.lorrovo.rutinas.domain.model.GeneralPreferences
import com.lorrovo.rutinas.domain.model.TrustedContact
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.repository.AccountRepository
import com.lorrovo.rutinas.domain.repository.AccountSessionExpiredException
import com.lorrovo.rutinas.domain.repository.ContactRepository
import com.lorrovo.rutinas.domain.repository.NoopNotificationSettingsRepository
import com.lorrovo.rutinas.domain.repository.NotificationSettingsRepository
import com.lorrovo.rutinas.domain.usecase.AccountSensitiveActions
import com.lorrovo.rutinas.security.EmailResendResult
import com.lorrovo.rutinas.security.NoTutorLinkedException
import com.lorrovo.rutinas.security.SensitiveActionType
import com.lorrovo.rutinas.security.SensitiveActionValidator
import com.lorrovo.rutinas.security.ValidationHandle
import com.lorrovo.rutinas.security.ValidationResult
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * Hilt builds the view model through this primary constructor, because it is the only one marked
 * with Inject.
 */
@HiltViewModel
class AccountViewModel @Inject constructor(
    internal val repository: AccountRepository,
    internal val contacts: ContactRepository,
    private val preferences: GeneralPreferencesDataStore,
    private val validator: SensitiveActionValidator,
    private val sensitiveActions: AccountSensitiveActions,
    internal val notificationSettings: NotificationSettingsRepository
) : ViewModel() {
    /**
     * Lets callers build the view model without a notification settings source. It passes a
     * NoopNotificationSettingsRepository, so remote notification calls go to that object instead.
     */
    constructor(
        repository: AccountRepository,
        contacts: ContactRepository,
        preferences: GeneralPreferencesDataStore,
        validator: SensitiveActionValidator,
        sensitiveActions: AccountSensitiveActions
    ) : this(repository, contacts, preferences, validator, sensitiveActions, NoopNotificationSettingsRepository())

    /**
     * UI-only state: busy, message, auth errors, recovery notice, refresh error, validation
     * handle, pending action and invitation. It is the last input to state, and its fields are
     * merged over the repository-derived values.
     */
    private val transient = MutableStateFlow(AccountUiState())
    /**
     * Contacts come from the account's owner key, the key TrustedContactRepository stores them
     * under. A new account value cancels the previous contacts observation.
     */
    private val profileAndBook: Flow<Pair<AccountData, ContactBook>> = repository.account.transformLatest { account ->
        AccountFlatMapLatest(this@AccountViewModel)(this, account)
    }
    /**
     * combine emits nothing until every source has emitted once, so the screen sees the initial
     * AccountUiState() until then. WhileSubscribed(5_000) keeps the upstream flows running for
     * five seconds after the last collector leaves, so a short config change does not restart
     * them.
     */
    val state = combine(profileAndBook, preferences.preferences, notificationSettings.settings, transient) { pair, prefs, notifications, temp ->
        AccountStateCombiner()(pair, prefs, notifications, temp)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AccountUiState())

    // Incremented when the auth form is dismissed so late auth results are ignored.
    private var authGeneration = 0
    /**
     * Kept so refresh can tell whether a previous refresh is still running and skip starting
     * another.
     */
    private var refreshJob: Job? = null

    fun clearAuthError() {
        // Clears both auth feedback fields together, so a stale recovery notice does not sit next
        // to a new error.
        transient.value = transient.value.copy(authError = null, recoveryNotice = null)
    }

    fun dismissAuthForm() {
        // Bumping the counter makes any in-flight auth call see a different generation when it
        // finishes, so its timeout or failure is not written to authError. Successful sign-in and
        // register results are not gated and still increment authSuccess.
        authGeneration++
        clearAuthError()
    }

    /**
     * Runs an action in viewModelScope with shared busy and error handling. A call made while busy
     * is true is dropped, not queued. Auth operations get a 15 s timeout, and their errors go to
     * authError instead of message.
     */
    private fun work(authOperation: Boolean = false, block: suspend () -> Unit) {
        if (transient.value.busy) return
        val generation = authGeneration
        viewModelScope.launch {
            // Each run starts by clearing the previous message. Only auth operations also clear
            // the old authError, so a non-auth action never hides an auth error the form is still
            // showing.
            transient.value = transient.value.copy(
                busy = true,
                message = null,
                authError = if (authOperation) null else transient.value.authError
            )
            try {
                if (authOperation) withTimeout(ACCOUNT_OPERATION_TIMEOUT_MS) { block() } else block()
            } catch (cancelled: CancellationException) {
                // Only a timeout is handled here. Any other cancellation, such as viewModelScope
                // being cleared, is rethrown so the coroutine really stops.
                if (cancelled !is TimeoutCancellationException) throw cancelled
                if (authOperation && generation == authGeneration) {
                    transient.value = transient.value.copy(authError = "El ingreso tardó demasiado. Volvé a intentarlo.")
                }
            } catch (
                @Suppress("TooGenericExceptionCaught") failure: Exception,
            ) {
                // Turns exceptions into fixed user text. The two exception types whose own message
                // is passed on are AccountSessionExpiredException, and IllegalArgumentException or
                // NoTutorLinkedException when they carry one. So the short-password check in
                // submitValidation, and a failed requireNotNull (which throws
                // IllegalArgumentException), reach the user with their own text.
                val safeMessage = when (failure) {
                    is AccountSessionExpiredException -> failure.message
                    is IllegalArgumentException, is NoTutorLinkedException ->
                        failure.message ?: "Revisá los datos e intentá otra vez."
                    is FirebaseNetworkException -> "Sin conexión. Tus datos locales siguen disponibles."
                    is FirebaseAuthInvalidCredentialsException, is FirebaseAuthInvalidUserException ->
                        "El correo o la contraseña son incorrectos."
                    is FirebaseAuthUserCollisionException ->
                        "Ya existe una cuenta con este correo. Elegí «Ya tengo cuenta» para ingresar."
                    is FirebaseAuthRecentLoginRequiredException -> "Iniciá sesión otra vez para confirmar."
                    else -> "No pudimos completar la acción. Revisá la conexión e intentá otra vez."
                }
                // The auth error is dropped if the form was dismissed (generation changed) while
                // the call ran.
                if (authOperation) {
                    if (generation == authGeneration)
                        transient.value = transient.value.copy(authError = safeMessage)
                } else {
                    transient.value = transient.value.copy(message = safeMessage)
                }
            } finally {
                // Runs on success, failure and cancellation alike, so a failed or timed-out action
                // never leaves the screen stuck as busy.
                transient.value = transient.value.copy(busy = false)
            }
        }
    }

    /**
     * Refreshes the account, then notification settings, each with its own 15 s timeout. It does
     * not use work, so it neither checks nor sets busy and can run alongside an action. At most
     * one refresh runs at a time. Device registration is scheduled only after the account refresh
     * succeeds and the settings step does not throw.
     */
    fun refresh() {
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            val accountRefreshed = try {
                // withTimeoutOrNull returns null on timeout, which the elvis turns into false, so
                // a timeout is handled after the try rather than as an exception.
                withTimeoutOrNull(ACCOUNT_OPERATION_TIMEOUT_MS) {
                    repository.refresh()
                    true
                } ?: false
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (expired: AccountSessionExpiredException) {
                // The handle is read before the state is cleared, so it can still be cancelled.
                // The UI drops the validation, action and invitation right away, even if the
                // cancel call then fails or hangs.
                val previousValidation = transient.value.validation
                transient.value = transient.value.copy(
                    refreshError = expired.message,
                    validation = null,
                    action = null,
                    invitation = null
                )
                // Cancelling is best effort. Any failure is ignored, because the session has
                // already expired.
                previousValidation?.let {
                    try {
                        validator.cancel(it)
                    } catch (cleanupCancelled: CancellationException) {
                        throw cleanupCancelled
                    } catch (@Suppress("TooGenericExceptionCaught") _: Exception) {
                    }
                }
                return@launch
            } catch (
                @Suppress("TooGenericExceptionCaught") failure: Exception,
            ) {
                // Account refresh failures other than an expired session only set a banner. A
                // FirebaseNetworkException gets its own wording, and every failure is logged.
                transient.value = transient.value.copy(
                    refreshError = if (failure is FirebaseNetworkException)
                        "No pudimos conectar para actualizar Cuenta. Tus datos guardados siguen disponibles."
                    else "No pudimos actualizar Cuenta. Tus datos guardados siguen disponibles."
                )
                Log.w("AccountRefresh", "Account refresh failed", failure)
                return@launch
            }
            // Reached when the account refresh timed out. The notification refresh and device
            // registration are skipped.
            if (!accountRefreshed) {
                transient.value = transient.value.copy(refreshError = "No pudimos actualizar Cuenta. Tus datos guardados siguen disponibles.")
                return@launch
            }
            try {
                val settingsRefreshed = withTimeoutOrNull(ACCOUNT_OPERATION_TIMEOUT_MS) {
                    notificationSettings.refresh()
                    true
                } == true
                // A successful settings refresh clears refreshError, which also removes an earlier
                // account-refresh banner.
                transient.value = transient.value.copy(
                    refreshError = if (settingsRefreshed) null
                    else "No pudimos actualizar los avisos. Tus ajustes locales siguen disponibles."
                )
                // Runs even when the settings refresh timed out, but not when it threw.
                scheduleDeviceRegistration()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (@Suppress("TooGenericExceptionCaught") failure: Exception) {
                transient.value = transient.value.copy(refreshError = "No pudimos actualizar los avisos. Tus ajustes locales siguen disponibles.")
                Log.w("AccountRefresh", "Notification settings refresh failed", failure)
            }
        }
    }
    fun message(value: String) {
        transient.value = transient.value.copy(message = value)
    }
    /**
     * onSaved runs only after contacts.save returns without throwing, and before the confirmation
     * message is set.
     */
    fun saveContact(contact: TrustedContact, onSaved: () -> Unit = {}) =
        work { contacts.save(contact); onSaved(); message("Contacto guardado.") }
    fun deleteContact(id: String) = work { contacts.delete(id); message("Contacto eliminado.") }
    fun reapplyContacts() = work { contacts.reapplyConflict() }
    fun selectPrimary(id: String) = work { contacts.selectPrimary(id) }
    fun recordCall() = work { repository.recordEmergencyCall() }
    fun setPhoto(uri: String) = work { repository.setPhoto(uri) }
    fun theme(dark: Boolean) = work {
        preferences.setTheme(
            if (dark) GeneralPreferences.Theme.DARK else GeneralPreferences.Theme.LIGHT
        )
    }
    /**
     * Registered accounts update the remote setting first and then the local preference. If the
     * remote call throws, the local preference is not written. Other session modes change only the
     * local preference.
     */
    fun notifications(value: Boolean) {
        work {
            if (state.value.account.modo == ModoSesion.REGISTRADO) {
                notificationSettings.setEnabled(value)
            }
            preferences.setNotifications(value)
        }
    }
    /**
     * Changes only the remote setting, for any session mode. This differs from notifications,
     * which checks for REGISTRADO.
     */
    fun remoteNotifications(value: Boolean) = work {
        notificationSettings.setEnabled(value)
    }
    fun parentalLock(value: Boolean) = work {
        notificationSettings.setParentalLock(value)
    }
    fun sound(value: Boolean) = work { preferences.setSound(value) }
    fun vibration(value: Boolean) = work { preferences.setVibration(value) }
    fun lowStimulus(value: Boolean) = work { preferences.setLowStimulus(value) }
    fun readingScale(value: Float) = work { preferences.setReadingScale(value) }
    fun autoReadSteps(value: Boolean) = work { preferences.setAutoReadSteps(value) }
    fun pictogramBackground(value: GeneralPreferences.PictogramBackground) =
        work { preferences.setPictogramBackground(value) }

    /**
     * authSuccess is a counter, not a flag, so two sign-ins in a row each give a new value that
     * observers can react to. Device registration starts only after signIn returns.
     */
    fun signIn(email: String, password: String) = work(authOperation = true) {
        repository.signIn(email, password)
        transient.value = transient.value.copy(
            authError = null,
            authSuccess = transient.value.authSuccess + 1,
            refreshError = null
        )
        scheduleDeviceRegistration()
    }

    fun sendPasswordReset(email: String) = work(authOperation = true) {
        // Captured again inside the block so the recovery notice is skipped when the form was
        // dismissed during the call. work's generation check only covers failures.
        val generation = authGeneration
        repository.sendPasswordReset(email)
        if (generation == authGeneration) {
            transient.value = transient.value.copy(
                authError = null,
                recoveryNotice = "Si ese correo tiene una cuenta, recibirás un enlace para restablecer tu contraseña de ingreso."
            )
        }
    }
    /**
     * Same success handling as signIn: clears errors, bumps authSuccess, then schedules device
     * registration.
     */
    fun register(name: String, email: String, password: String, role: Rol, tutorPassword: String) =
        work(authOperation = true) {
            repository.register(name, email, password, role, tutorPassword)
            transient.value = transient.value.copy(
                authError = null,
                authSuccess = transient.value.authSuccess + 1,
                refreshError = null
            )
            scheduleDeviceRegistration()
        }

    /**
     * Fire-and-forget in its own coroutine, outside the busy guard. It is capped at 15 s, and both
     * a timeout and any failure are silently ignored. Only cancellation propagates.
     */
    private fun scheduleDeviceRegistration() {
        viewModelScope.launch {
            try {
                withTimeoutOrNull(ACCOUNT_OPERATION_TIMEOUT_MS) { DeviceRegistrationAction(this@AccountViewModel)() }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (@Suppress("TooGenericExceptionCaught") _: Exception) {
            }
        }
    }

    fun verifyEmail() = work { repository.verifyEmail(); message("Te enviamos un correo de verificación.") }
    /**
     * If repository.logout throws, notificationSettings.refresh is skipped and the error becomes a
     * message. The validation state is already cleared at that point.
     */
    fun logout(all: Boolean) = work {
        // The pending validation is cancelled before logging out so no handle outlives the
        // session. A cancel that fails (offline, say) does not keep the user signed in; logout
        // still cancels the session's pending validations.
        transient.value.validation?.let {
            try {
                validator.cancel(it)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (@Suppress("TooGenericExceptionCaught") _: Exception) {
            }
        }
        transient.value = transient.value.copy(validation = null, action = null)
        repository.logout(all)
        notificationSettings.refresh()
    }
    /**
     * The created invitation is stored in transient state for the UI to show. clearInvitation runs
     * outside work, so it is not blocked while busy.
     */
    fun invitation(tutorEmail: String) =
        work { transient.value = transient.value.copy(invitation = repository.createInvitation(tutorEmail)) }
    fun clearInvitation() { transient.value = transient.value.copy(invitation = null) }
    fun acceptInvitation(value: String) = work { repository.acceptInvitation(value) }
    fun requestTutorChange() =
        work { repository.requestTutorChange(); message("Solicitud enviada al tutor actual.") }
    fun rejectTutorChange() =
        work { repository.resolveTutorChange(false); message("Solicitud rechazada. El vínculo se conserva.") }
    fun revokeTutor() = work { repository.revokeTutor() }
    fun assistedRoutineCreationAllowed(allowed: Boolean) = work {
        repository.setAssistedRoutineCreationAllowed(allowed)
        message(
            if (allowed) "La persona asistida ya puede crear y editar rutinas."
            else "La creación de rutinas quedó reservada para el tutor."
        )
    }

    /**
     * Needs a session; without one, requireNotNull throws and work shows that as a message. The
     * target account normally comes from targetAccountId, with the session's own uid used only if
     * that is null.
     */
    fun startSensitive(action: SensitiveActionType) = work {
        val user = requireNotNull(state.value.account.session)
        val handle = validator.requestValidation(action, targetAccountId(action) ?: user.uid, user.rol)
        transient.value = transient.value.copy(validation = handle, action = action)
    }
    /**
     * The handle and action are cleared only after validator.cancel returns. If the cancel throws,
     * both stay in state and the error is shown.
     */
    fun cancelValidation() = work {
        transient.value.validation?.let { handle ->
            validator.cancel(handle)
        }
        transient.value = transient.value.copy(validation = null, action = null)
    }
    /**
     * Does nothing when there is no pending validation. Wait minutes are whole minutes plus one.
     * For example, 90_000 ms left gives 90_000 / 60_000 + 1 = 2, and a retry time already past
     * gives 0 + 1 = 1.
     */
    fun resend() = work {
        transient.value.validation?.let { handle ->
            when (val result = validator.resendEmailLink(handle)) {
                EmailResendResult.Sent -> message("Enlace reenviado.")
                is EmailResendResult.Blocked -> {
                    val remaining = result.retryAtEpochMs - System.currentTimeMillis()
                    val minutes = remaining.coerceAtLeast(0L) / 60_000 + 1
                    message("Esperá $minutes minutos antes de otro envío.")
                }
            }
        }
    }
    /**
     * The length check for password-changing actions runs before anything is sent to the
     * validator, so a new password shorter than six characters never uses up a validation attempt.
     */
    fun submitValidation(value: String, newPassword: String) = work {
        val handle = requireNotNull(transient.value.validation)
        val action = requireNotNull(transient.value.action)
        if (action in setOf(
                SensitiveActionType.CHANGE_OWN_PASSWORD,
                SensitiveActionType.CHANGE_TUTOR_PASSWORD,
                SensitiveActionType.RECOVER_TUTOR_PASSWORD
            ) && newPassword.length < 6
        ) throw IllegalArgumentException(
            "La nueva contraseña necesita al menos seis caracteres."
        )
        // The handle's mechanism picks the check: TUTOR_PASSWORD compares the tutor's password,
        // and any other mechanism treats value as an email link to complete.
        val result =
            if (handle.mechanism == ValidationHandle.Mechanism.TUTOR_PASSWORD)
                validator.submitTutorPassword(handle, value)
            else validator.completeEmailLink(handle, value)
        when (result) {
            ValidationResult.Success -> {
                // Passes the handle id on only for email-link validations, so sensitiveActions
                // gets null after a tutor-password check.
                val emailAuthorizationId = emailAuthorizationId(handle)
                if (action == SensitiveActionType.DELETE_ACCOUNT) {
                    val deleted = sensitiveActions.execute(
                        action,
                        newPassword,
                        emailAuthorizationId,
                        targetAccountId(action)
                    )
                    // A false result means the deletion was deferred. The handle and action stay
                    // in state, and the confirmation message is not shown. Results of other
                    // actions are not checked.
                    if (!deleted) {
                        message("La cuenta se eliminará cuando termine la rutina.")
                        return@work
                    }
                } else {
                    sensitiveActions.execute(
                        action,
                        newPassword,
                        emailAuthorizationId,
                        targetAccountId(action)
                    )
                }
                transient.value = transient.value.copy(validation = null, action = null)
                message("Cambio confirmado.")
            }
            is ValidationResult.Failed ->
                message("No pudimos verificar. Quedan ${result.remainingAttempts} intentos.")
            is ValidationResult.Blocked -> {
                val remaining = result.blockedUntilEpochMs - System.currentTimeMillis()
                // Rounds up to whole seconds. For example, 1_500 ms gives (1_500 + 999) / 1_000 =
                // 2, 1_000 ms gives 1, and a past deadline gives 0.
                val seconds = (remaining.coerceAtLeast(0L) + 999) / 1_000
                message("Esperá $seconds segundos para reintentar.")
            }
            // Both end the validation, so the handle is dropped and the user has to start the
            // action again.
            ValidationResult.Expired,
            ValidationResult.Cancelled -> {
                transient.value = transient.value.copy(validation = null, action = null)
                message("La validación terminó. Volvé a iniciar la acción.")
            }
        }
    }

    private fun emailAuthorizationId(handle: ValidationHandle): String? =
        handle.id.takeIf { handle.mechanism == ValidationHandle.Mechanism.EMAIL_LINK }

    /**
     * For CHANGE_TUTOR_PASSWORD the target is usuarioACargoUid when the session has one, and
     * otherwise the user's own uid. Every other action targets the user's own uid. The result is
     * null when there is no session.
     */
    private fun targetAccountId(action: SensitiveActionType): String? = when (action) {
        SensitiveActionType.CHANGE_TUTOR_PASSWORD ->
            state.value.account.session?.let { it.usuarioACargoUid ?: it.uid }
        else -> state.value.account.session?.uid
    }

    private companion object {
        /**
         * One limit shared by auth actions, both refresh steps and device registration.
         */
        const val ACCOUNT_OPERATION_TIMEOUT_MS = 15_000L
    }
}
