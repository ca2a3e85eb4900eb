/*
 * Builds the account screen as one scrollable Compose column whose sections, avatar and texts
 * depend on whether the profile is a guest, and turns every tap into an AccountAction sent through
 * a single callback. SessionProvider.accountProfile adapts session state into the AccountProfile
 * that AccountScreen reads. AccountScreen composes its lists from the private AccountGroup and
 * AccountRow helpers and loads the profile photo in the background. AccountRoute wraps the screen,
 * and when no handler is given it shows a dialog titled with the last chosen action. The previews
 * render the screen for three profiles inside the app theme.
 */
package com.lorrovo.frontend.features.cuenta.ui

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ExitToApp
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Contacts
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.PeopleOutline
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.auth.ModoSesion
import com.lorrovo.frontend.core.auth.Rol
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.core.design.HelpiTheme
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Guest is true only when modo() equals INVITADO. Role is the current user's rol, or null when
 * there is no current user. The other AccountProfile fields keep their constructor defaults,
 * because only guest and role are passed by name.
 */
fun SessionProvider.accountProfile(): AccountProfile {
    return AccountProfile(
        guest = modo() == ModoSesion.INVITADO,
        role = usuarioActual()?.rol
    )
}

/**
 * These getters are composable, so each read takes the current theme value and the colors follow
 * theme changes. AccountBlue and AccountBackground are public because AccountRoute also styles its
 * dialog with them.
 */
val AccountBackground @Composable get() = MaterialTheme.colorScheme.background; val AccountBlue @Composable get() = LocalHelpiPalette.current.link
private val AccountDivider @Composable get() = LocalHelpiPalette.current.outline
private val AccountDanger @Composable get() = MaterialTheme.colorScheme.error

@Composable
fun AccountScreen(profile: AccountProfile, onAction: (AccountAction) -> Unit, modifier: Modifier = Modifier) {
    // The profile photo is decoded off the main thread and reloaded when its path changes
    val photo by produceState<Bitmap?>(null, profile.photoPath) {
        // The state starts as null, so the first frames show the letter avatar until loading
        // finishes. When photoPath changes, the previous bitmap stays in the state until the new
        // load assigns its result, because produceState only restarts the producer.
        value = withContext(Dispatchers.IO) { loadLocalAccountProfilePhoto(profile) }
    }
    val palette = LocalHelpiPalette.current
    Column(
        modifier = modifier.fillMaxSize().background(AccountBackground).verticalScroll(rememberScrollState())
            .padding(22.dp), verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalAlignment = Alignment.Start
    ) {
        HelpiScreenHeader("Tu espacio", "CUENTA")
        Surface(
            shape = RoundedCornerShape(21.dp),
            color = palette.surface
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(18.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(13.dp)
            ) {
                // Guests get an empty Modifier, so for them the avatar has no click handler and no
                // button semantics. For signed-in users, tapping it sends the same PROFILE action
                // as the edit button.
                Box(
                    modifier = Modifier.size(54.dp).clip(CircleShape).background(palette.primary)
                        .border(1.dp, palette.controlOutline, CircleShape).then(
                            if (profile.guest) Modifier else Modifier.clickable(
                                role = Role.Button,
                                onClickLabel = "Cambiar foto de perfil",
                                onClick = { onAction(AccountAction.PROFILE) })
                        ), contentAlignment = Alignment.Center
                ) {
                    // The !! is needed because photo is a delegated property, and Kotlin cannot
                    // smart-cast it after the null check. A guest never sees a photo, even if one
                    // was loaded.
                    if (photo != null && !profile.guest) {
                        Image(photo!!.asImageBitmap(), "Foto de perfil", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        // The initial comes from the name, for example "ana" shows "A". A null or
                        // empty name makes firstOrNull return null, so the elvis falls back to
                        // "H", which guests always get.
                        Text(
                            if (profile.guest) "H" else profile.name?.firstOrNull()?.uppercase() ?: "H",
                            color = palette.onPrimary, style = MaterialTheme.typography.titleLarge
                        )
                    }
                }
                Column(Modifier.weight(1f), Arrangement.spacedBy(4.dp), Alignment.Start) {
                    // takeIf turns a blank name into null, so both null and "   " show "Mi
                    // cuenta".
                    Text(
                        if (profile.guest) "A tu ritmo" else profile.name?.takeIf { it.isNotBlank() } ?: "Mi cuenta",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        if (profile.guest) "Podés explorar sin una cuenta" else "Este espacio es tuyo",
                        color = palette.supportingText, style = MaterialTheme.typography.bodySmall
                    )
                }
                // Only signed-in users get this edit button.
                if (!profile.guest) {
                    IconButton(onClick = { onAction(AccountAction.PROFILE) }) {
                        Icon(Icons.Rounded.Edit, null, tint = LocalHelpiPalette.current.primary)
                    }
                }
            }
        }
        // The sign-in button replaces the profile actions for guests and is the only place they
        // can start a session.
        if (profile.guest) {
            HelpiButton(
                onClick = { onAction(AccountAction.SIGN_IN) }, modifier = Modifier.fillMaxWidth()
            ) { Text("Iniciar sesión") }
        }
        // This group appears for every profile, guests included.
        AccountGroup("A TU MANERA") {
            AccountRow(AccountAction.GENERAL, Icons.Rounded.TextFields, onAction, "Letra, colores y bajo estímulo")
            HorizontalDivider(color = AccountDivider)
            AccountRow(AccountAction.VOICE, Icons.Rounded.VolumeUp, onAction, "Elegí cómo querés recibir ayuda")
        }
        // Guests never see companion or account settings. When companionName is null, the row
        // shows a prompt to choose a companion instead.
        if (!profile.guest) {
            AccountGroup("PERSONAS QUE TE ACOMPAÑAN") {
                AccountRow(AccountAction.COMPANION, Icons.Rounded.PeopleOutline, onAction, profile.companionName ?: "Elegí con quién compartir")
                HorizontalDivider(color = AccountDivider)
                AccountRow(AccountAction.ACCOUNT, Icons.Rounded.Shield, onAction, "Vos decidís qué compartir")
            }
        }
        // The click handling comes from Surface's onClick overload, so the whole tinted card is
        // one tappable target.
        Surface(
            onClick = { onAction(AccountAction.CONTACTS) }, modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(17.dp), color = palette.auxiliary
        ) {
            Row(
                Modifier.padding(15.dp), verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(Icons.Rounded.Contacts, null, tint = palette.auxiliaryText, modifier = Modifier.size(22.dp))
                Text(
                    "Ver contactos", color = palette.auxiliaryText, style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )
                Icon(Icons.Rounded.Add, null, tint = palette.auxiliaryText, modifier = Modifier.size(20.dp))
            }
        }
        // Emergency is always offered and gets the danger tint. The divider sits inside the guest
        // check, so guests, who only get the emergency row, have no trailing divider.
        AccountGroup("AYUDA Y SESIÓN") {
            AccountRow(AccountAction.EMERGENCY, Icons.Rounded.Phone, onAction, "Llamar a tu contacto principal", true)
            if (!profile.guest) {
                HorizontalDivider(color = AccountDivider)
                AccountRow(AccountAction.SIGN_OUT, Icons.AutoMirrored.Rounded.ExitToApp, onAction, "Salir de este dispositivo", true)
            }
        }
        Text(
            "Tus preferencias se guardan en este dispositivo", Modifier.fillMaxWidth(),
            color = palette.supportingText, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Draws a small caption above a rounded, bordered card. Content goes into a plain Column with no
 * spacing, so callers place HorizontalDivider between rows themselves.
 */
@Composable
private fun AccountGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = LocalHelpiPalette.current.elevated,
            border = BorderStroke(1.dp, AccountDivider)
        ) {
            Column { content() }
        }
    }
}

/**
 * The title comes from action.title and the caller supplies only the subtitle. danger changes only
 * the leading icon's tint, not the text or the action sent.
 */
@Composable
private fun AccountRow(
    action: AccountAction, icon: ImageVector, onAction: (AccountAction) -> Unit, subtitle: String,
    danger: Boolean = false
) {
    // clickable comes before heightIn and padding, so the touch area covers the padding and the
    // row is at least 68dp tall.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable(role = Role.Button) { onAction(action) }
            .heightIn(min = 68.dp).padding(14.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The icons have null content descriptions because the title and subtitle text already
        // describe the row to accessibility services.
        Icon(
            icon, null, modifier = Modifier.size(22.dp),
            tint = if (danger) AccountDanger else MaterialTheme.colorScheme.onBackground
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(action.title, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Icon(
            Icons.Rounded.ChevronRight, null, modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * When onAction is null, every action is stored in dialogAction and opens a placeholder dialog.
 * When a handler is supplied, dialogAction is never set, so the dialog never appears. Because the
 * state uses rememberSaveable, an open dialog comes back after activity recreation.
 */
@Composable
fun AccountRoute(profile: AccountProfile, onAction: ((AccountAction) -> Unit)? = null) {
    var dialogAction by rememberSaveable { mutableStateOf<AccountAction?>(null) }
    AccountScreen(profile, onAction = onAction ?: { dialogAction = it })
    // Copied into a local so the null check can smart-cast and the dialog title lambda keeps the
    // non-null action even after `dialogAction` is cleared.
    val selected = dialogAction
    if (selected != null) {
        // Both dismissing the dialog and pressing the confirm button clear dialogAction, and that
        // removes the dialog on the next recomposition.
        AlertDialog(
            onDismissRequest = { dialogAction = null },
            title = { Text(selected.title) },
            text = {
                Text(
                    "Esta sección se completará en su historia específica. El contrato, el acceso y la seguridad ya quedaron preparados."
                )
            },
            confirmButton = {
                TextButton(
                    { dialogAction = null },
                    colors = ButtonDefaults.textButtonColors(contentColor = AccountBlue)
                ) { Text("De acuerdo") }
            },
            containerColor = AccountBackground,
            titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            textContentColor = MaterialTheme.colorScheme.onBackground
        )
    }
}

/**
 * Each preview passes a different AccountProfile, so all three variants of the screen can be
 * checked side by side.
 */
@Preview(showBackground = true)
@Composable
private fun AccountAssistedPreview() = AccountPreview(AccountProfile("Nombre de usuario", false, Rol.USUARIO))

@Preview(showBackground = true)
@Composable
private fun AccountGuestPreview() = AccountPreview(AccountProfile())

@Preview(showBackground = true)
@Composable
private fun AccountTutorPreview() = AccountPreview(AccountProfile("Tutor", false, Rol.TUTOR))

/**
 * The screen is wrapped in HelpiTheme and a Scaffold with an empty bottom bar. The Scaffold's
 * content padding is passed in as the screen's modifier.
 */
@Composable
private fun AccountPreview(profile: AccountProfile) {
    HelpiTheme { Scaffold(bottomBar = {}) { AccountScreen(profile, {}, Modifier.padding(it)) } }
}
