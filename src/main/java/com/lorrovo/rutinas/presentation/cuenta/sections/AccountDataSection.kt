/*
 * Renders an account screen's privacy block and companion block in Compose from one AccountData
 * value, with every action passed in as a callback. The composable holds no state, so a click only
 * runs the caller's lambda and the screen changes only when the caller supplies a new account. The
 * companion content is picked by session role and link fields, and either block can be hidden with
 * its flag.
 */
package com.lorrovo.rutinas.presentation.cuenta.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.lorrovo.frontend.core.design.HelpiHeading
import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.port.Rol

@Composable
fun AccountDataSection(
    account: AccountData,
    verify: () -> Unit,
    changePassword: () -> Unit,
    delete: () -> Unit,
    invitation: () -> Unit,
    accept: () -> Unit,
    request: () -> Unit,
    approve: () -> Unit,
    reject: () -> Unit,
    revoke: () -> Unit,
    onUnlink: (() -> Unit)? = null,
    onPuedeCrearRutinasChange: (Boolean) -> Unit = {},
    showPrivacy: Boolean = true,
    showCompanion: Boolean = true,
) {
    if (showPrivacy) {
        HelpiHeading("Privacidad y acceso")
        Text(account.email)
        Text(
            text = if (account.emailVerified) "Correo verificado" else "Correo no verificado",
        )
        // The verify button appears only while the email is unverified.
        if (!account.emailVerified) {
            TextButton(onClick = verify) { Text("Verificar correo") }
        }
        TextButton(onClick = changePassword) { Text("Cambiar contraseña") }
        TextButton(onClick = delete) { Text("Eliminar cuenta") }
    }
    if (showCompanion) {
        HelpiHeading("Mi acompañante")
        // A null session fails this check and falls to the else-if branch. A tutor without
        // usuarioACargoUid sees only the invite button; a tutor with one sees the permission
        // controls.
        if (account.session?.rol == Rol.TUTOR) {
            Text(account.linkedName ?: "Sin persona asistida vinculada")
            if (account.session.usuarioACargoUid == null) {
                TextButton(onClick = invitation) { Text("Invitar") }
            } else {
                Text(
                    text = "Permisos de rutinas",
                    style = MaterialTheme.typography.titleMedium,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Permitir que la persona asistida cree y edite rutinas",
                        modifier = Modifier.weight(1f),
                    )
                    // The switch shows session.puedeCrearRutinas and only forwards the new value,
                    // so with the default empty callback it stays at the old value.
                    Switch(
                        checked = account.session.puedeCrearRutinas,
                        onCheckedChange = onPuedeCrearRutinasChange,
                    )
                }
                // The unlink button appears only when the caller passes a lambda.
                if (onUnlink != null) {
                    TextButton(onClick = onUnlink) { Text("Desvincular") }
                }
                TextButton(onClick = approve) { Text("Aprobar") }
                TextButton(onClick = reject) { Text("Rechazar") }
            }
        } else if (account.session?.tutorVinculadoUid == null) {
            Text("Tu tutor puede compartirte un enlace de invitación para tu Gmail verificado.")
            TextButton(onClick = accept) { Text("Aceptar") }
        } else {
            // When linkedName is null, "Datos guardados" is shown instead of a name.
            Text("Tutor: ${account.linkedName ?: "Datos guardados"}")
            TextButton(onClick = request) { Text("Solicitar") }
            TextButton(onClick = revoke) { Text("Revocar") }
        }
    }
}
