package com.lorrovo.rutinas.presentation.cuenta

import android.util.Patterns
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

/**
 * Submit step of the auth form with a confirm-password field. Ignored while busy. The first failing
 * check goes to errorState and onError(message, null); otherwise the passwords are hidden again,
 * focus is cleared and submit(create, name, email, password, onDismiss) runs, onDismiss being what
 * submit calls once the account is ready. An IllegalArgumentException from submit is shown the
 * same way, with its cause.
 */
fun submitAccountAuth(
    busy: Boolean,
    focusManager: FocusManager,
    onDismiss: () -> Unit,
    submit: (Boolean, String, String, String, () -> Unit) -> Unit,
    onError: (String, Throwable?) -> Unit,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    confirmState: MutableState<String>,
    nameState: MutableState<String>,
    visibleState: MutableState<Boolean>,
    createState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    if (busy) return
    val create = createState.value
    val email = emailState.value.trim()
    val password = passwordState.value
    val problem = when {
        create && nameState.value.isBlank() -> "Escribí tu nombre para crear la cuenta."
        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> "Escribí un correo válido."
        password.isBlank() -> "Escribí tu contraseña."
        create && password.length < 6 -> "La contraseña necesita al menos 6 caracteres."
        create && confirmState.value != password -> "Las contraseñas no coinciden."
        else -> null
    }
    errorState.value = problem
    if (problem != null) {
        onError(problem, null)
        return
    }
    visibleState.value = false
    focusManager.clearFocus()
    try {
        submit(create, nameState.value.trim(), email, password, onDismiss)
    } catch (error: IllegalArgumentException) {
        val message = error.message ?: "Revisá los datos e intentá otra vez."
        errorState.value = message
        onError(message, error)
    }
}
