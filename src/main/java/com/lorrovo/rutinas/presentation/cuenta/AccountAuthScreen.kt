/*
 * Renders the account screen, where one form switches between signing in and creating an account.
 * It checks the input locally, then hands the values to the caller through onSignIn, onRegister or
 * onPasswordReset. The caller owns busy, error and notice. While busy is true, every control is
 * disabled and submit returns early. Form state lives in AccountAuthScreen. AuthPasswordField
 * draws each masked field with its own show/hide toggle, and its keyboard action either moves
 * focus on or calls the screen's submit.
 */
package com.lorrovo.rutinas.presentation.cuenta

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.core.design.HelpiTextField
import com.lorrovo.rutinas.domain.port.Rol

/**
 * The callbacks get values that are already checked. Email and name arrive trimmed and passwords
 * arrive as typed. onRegister gets name, email, password, role and the local key, in that order,
 * and receives the local key whatever role was chosen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountAuthScreen(
    busy: Boolean,
    error: String?,
    onClearError: () -> Unit,
    onSignIn: (String, String) -> Unit,
    onRegister: (String, String, String, Rol, String) -> Unit,
    onBack: () -> Unit,
    notice: String? = null,
    onPasswordReset: (String) -> Unit = {}
) {
    // Mode, role, email and name use rememberSaveable, so they survive activity recreation such as
    // a rotation.
    var creating by rememberSaveable { mutableStateOf(false) }
    var tutor by rememberSaveable { mutableStateOf(false) }
    var email by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    // Both passwords and the local error use plain remember. They are not written to saved
    // instance state and start empty again when the screen is recreated.
    var password by remember { mutableStateOf("") }
    var tutorPassword by remember { mutableStateOf("") }
    var clientError by remember { mutableStateOf<String?>(null) }
    // This scroll state is shared by the scrolling Column and the LaunchedEffect below, which
    // jumps to the top whenever creating changes.
    val scrollState = rememberScrollState()
    val focus = LocalFocusManager.current

    // Al alternar entre ingreso y registro, vuelve al inicio del formulario.
    LaunchedEffect(creating) { scrollState.scrollTo(0) }

    // The checks run in order and only the first failing one is reported. For example, signing in
    // with an empty email and an empty password reports the email message. Registering as a
    // non-tutor with password "abc123" and local key "abc" passes the first four checks and fails
    // the last.
    fun submit() {
        if (busy) return
        val validationError = when {
            creating && name.isBlank() -> "Escribí tu nombre para crear la cuenta."
            // The email is trimmed before it is matched, and the same trimmed value is sent on, so
            // leading or trailing spaces never cause a rejection.
            !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> "Escribí un correo válido."
            // Signing in only needs a non-blank password. The six-character minimum applies only
            // when creating, and the password is never trimmed.
            password.isBlank() -> "Escribí tu contraseña."
            creating && password.length < 6 -> "La contraseña necesita al menos 6 caracteres."
            // The local key is required only for non-tutor accounts, which are the only ones that
            // show its field.
            creating && !tutor && tutorPassword.length < 6 -> "La clave local necesita al menos 6 caracteres."
            else -> null
        }
        // The result is assigned even when it is null, so a message from an earlier attempt
        // disappears once the input passes.
        clientError = validationError
        if (validationError != null) return
        focus.clearFocus()
        // The caller's error is cleared before the new request so an old server message is not
        // shown during the new attempt.
        onClearError()
        if (creating) {
            // The single tutor flag maps to one of the two Rol values. The chip for organising
            // oneself corresponds to USUARIO.
            val rol = if (tutor) Rol.TUTOR else Rol.USUARIO
            onRegister(name.trim(), email.trim(), password, rol, tutorPassword)
        } else {
            onSignIn(email.trim(), password)
        }
    }

    Surface(color = MaterialTheme.colorScheme.background, modifier = Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // Width is capped at 480dp for large screens. imePadding keeps the keyboard from
            // covering the fields, and verticalScroll lets the form scroll when it is taller than
            // the space left.
            Column(
                modifier = Modifier
                    .widthIn(max = 480.dp)
                    .fillMaxWidth()
                    .imePadding()
                    .verticalScroll(scrollState)
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The back control is disabled while busy, like the Volver button below.
                HelpiBack("Cuenta", onBack, enabled = !busy)
                HelpiScreenHeader(
                    title = if (creating) "Crear mi cuenta" else "Iniciar sesión",
                    overline = "TU ESPACIO EN HELPI",
                    subtitle = if (creating) {
                        "Creá tu espacio para organizar tus rutinas y acompañarte cada día."
                    } else {
                        "Entrá a tu cuenta para continuar con tus rutinas."
                    }
                )

                Column(verticalArrangement = Arrangement.Top) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(20.dp)
                    ) {
                        if (creating) {
                            // The name field exists only in create mode. Its value is kept when
                            // the mode is toggled.
                            HelpiTextField(
                                value = name,
                                onValueChange = { name = it },
                                label = "Nombre",
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !busy,
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                            )
                        }
                        // Editing the email clears both the local and the caller's error. Typing
                        // in the other fields leaves any message visible.
                        HelpiTextField(
                            value = email,
                            onValueChange = { email = it; clientError = null; onClearError() },
                            label = "Correo",
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                            placeholder = "nombre@ejemplo.com",
                            keyboardOptions = KeyboardOptions(
                                autoCorrectEnabled = false,
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Next
                            )
                        )

                        // In sign-in mode this is the last field, so the keyboard's Done action
                        // calls submit. In create mode it shows Next and moves focus on.
                        AuthPasswordField(
                            label = "Contraseña",
                            value = password,
                            onValueChange = { password = it },
                            enabled = !busy,
                            supportingText = if (creating) "Usá al menos 6 caracteres." else null,
                            isLast = !creating,
                            onDone = ::submit
                        )
                        if (creating) {
                            Text("¿Cómo vas a usar Helpi?", style = MaterialTheme.typography.titleMedium)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Both chips write the same boolean, so exactly one is selected at
                                // any time.
                                FilterChip(
                                    selected = !tutor,
                                    onClick = { tutor = false },
                                    label = { Text("Me organizo yo solo") },
                                    enabled = !busy
                                )
                                FilterChip(
                                    selected = tutor,
                                    onClick = { tutor = true },
                                    label = { Text("Quiero acompañar a alguien") },
                                    enabled = !busy
                                )
                            }
                            Text(
                                text = if (tutor) {
                                    "Acompañá a otra persona y ayudala a organizar sus rutinas. Podrás vincular sus cuentas después."
                                } else {
                                    "Organizá tus rutinas. Podrás aceptar la invitación de un tutor cuando lo necesites."
                                },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // This is the local key field, shown only when the user organises
                            // their own routines. Its Done action submits the form.
                            if (!tutor) {
                                AuthPasswordField(
                                    label = "Clave de seguridad",
                                    value = tutorPassword,
                                    onValueChange = { tutorPassword = it },
                                    enabled = !busy,
                                    supportingText = "Al menos 6 caracteres. Protege acciones importantes en este dispositivo; no se usa para ingresar a la cuenta del tutor.",
                                    isLast = true,
                                    onDone = ::submit
                                )
                            }
                        }

                        // The reset link checks only that the email matches the same pattern
                        // submit uses. A failure shows in the same error box as the form errors,
                        // and nothing is sent.
                        if (!creating) {
                            TextButton(
                                onClick = {
                                    clientError = if (Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                                        null
                                    } else {
                                        "Escribí un correo válido."
                                    }
                                    if (clientError == null) {
                                        focus.clearFocus()
                                        onClearError()
                                        onPasswordReset(email.trim())
                                    }
                                },
                                enabled = !busy
                            ) {
                                Text("¿Olvidaste tu contraseña? Enviar enlace por correo")
                            }
                        }

                        // The notice is marked as a polite live region, so accessibility services
                        // announce it when it appears without cutting off current speech.
                        notice?.let {
                            Text(
                                text = it,
                                color = MaterialTheme.colorScheme.onSurface,
                                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite }
                            )
                        }
                        // A local validation message takes precedence over the caller's error, and
                        // only one of them is shown at a time.
                        val visibleError = clientError ?: error
                        visibleError?.let {
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                color = MaterialTheme.colorScheme.errorContainer
                            ) {
                                Text(
                                    text = it,
                                    modifier = Modifier.padding(12.dp),
                                    color = MaterialTheme.colorScheme.onErrorContainer
                                )
                            }
                        }

                        HelpiButton(
                            onClick = ::submit,
                            enabled = !busy,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp),
                            shape = RoundedCornerShape(14.dp)
                        ) {
                            // busy is checked first, so "Procesando…" replaces the label in either
                            // mode.
                            Text(
                                when {
                                    busy -> "Procesando…"
                                    creating -> "Crear cuenta"
                                    else -> "Entrar"
                                }
                            )
                        }
                    }
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = if (creating) "¿Ya tenés una cuenta?" else "¿Es tu primera vez?",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Toggling the mode clears both passwords and all errors but keeps name, email
                    // and the role choice. The change to creating also triggers the scroll reset.
                    TextButton(
                        onClick = {
                            focus.clearFocus()
                            creating = !creating
                            password = ""; tutorPassword = ""; clientError = null; onClearError()
                        },
                        enabled = !busy
                    ) { Text(if (creating) "Iniciar sesión" else "Crear cuenta") }
                    // Volver calls the same onBack as the header's back control.
                    TextButton(onClick = onBack, enabled = !busy) { Text("Volver") }
                }
            }
        }
    }
}

/**
 * Draws one password field with its own visibility toggle and optional helper text. isLast decides
 * whether the keyboard shows Done, which calls onDone, or Next, which moves focus to the next
 * field.
 */
@Composable
private fun AuthPasswordField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean,
    supportingText: String?,
    isLast: Boolean,
    onDone: () -> Unit
) {
    // La visibilidad es local de cada campo; el valor sigue oculto por defecto.
    var visible by remember { mutableStateOf(false) }
    // This focus manager serves the Next action, which moves focus forward without submitting.
    val focus = LocalFocusManager.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        HelpiTextField(
            value = value,
            onValueChange = onValueChange,
            label = label,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = if (isLast) ImeAction.Done else ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = { focus.moveFocus(FocusDirection.Next) },
                onDone = { onDone() }
            ),
            visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = { visible = !visible }, enabled = enabled) {
                    // The icon and its description show the action a tap will take. While the text
                    // is visible it shows VisibilityOff and "Ocultar" followed by the label.
                    Icon(
                        imageVector = if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (visible) "Ocultar $label" else "Mostrar $label"
                    )
                }
            }
        )
        // Helper text goes under the field only when one is supplied. Sign-in mode passes null for
        // the password, so nothing is drawn.
        supportingText?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
