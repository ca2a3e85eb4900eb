/*
 * Shows the cross-device notification settings for the session, with role deciding the label,
 * whether the main switch can be toggled and whether a parental-lock switch appears. The switches
 * only report the new value through enabled and parentalLock; the caller must pass updated
 * settings for the UI to change.
 */
package com.lorrovo.rutinas.presentation.cuenta.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiHeading
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.rutinas.domain.repository.RemoteNotificationSettings

@Composable
fun NotificationControlSection(
    session: UsuarioSesion,
    settings: RemoteNotificationSettings,
    enabled: (Boolean) -> Unit,
    parentalLock: (Boolean) -> Unit,
) {
    HelpiHeading("Avisos entre dispositivos")
    PreferenceSwitch(
        text = if (session.rol == Rol.TUTOR) "Avisos para la persona asistida" else "Avisos en este dispositivo",
        checked = settings.enabled,
        onCheckedChange = enabled,
        enabled = session.rol == Rol.TUTOR || !settings.parentalLock,
    )
    // Explains the disabled switch to the assisted user.
    if (session.rol == Rol.USUARIO && settings.parentalLock) Text("Tu tutor administra estos avisos.")
    // The lock switch needs a tutor with an assisted user's uid for it to apply to.
    if (session.rol == Rol.TUTOR && session.usuarioACargoUid != null) {
        PreferenceSwitch("Control parental", settings.parentalLock, parentalLock, true)
    }
}

@Composable
private fun PreferenceSwitch(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        // weight(1f) gives the label the remaining width so long text wraps instead of pushing the
        // switch off the row.
        Text(text, modifier = Modifier.weight(1f).padding(vertical = 16.dp))
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            modifier = Modifier.semantics { contentDescription = text },
        )
    }
}
