/*
 * Renders the trusted-contacts list from a ContactBook as a composable. It holds no contact data
 * of its own and sends every user action back through the add, edit, delete and primary callbacks.
 * Each row keeps a local menu-open flag. The pending-setup notice and the add button's enabled
 * state are recomputed from the book on each recomposition.
 */
package com.lorrovo.rutinas.presentation.cuenta.sections

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.rutinas.domain.model.ContactBook
import com.lorrovo.rutinas.domain.model.TrustedContact

@Composable
fun TrustedContactsSection(book: ContactBook, add: () -> Unit, edit: (TrustedContact) -> Unit, delete: (TrustedContact) -> Unit, primary: (TrustedContact) -> Unit) {
    HelpiScreenHeader("Personas de confianza", subtitle = "Estos contactos quedan en tu dispositivo.")
    // Shown only while configurationComplete is false. The target of 3 is fixed text and is not
    // compared with the list size here: with 2 contacts it reads "2 de 3".
    if (!book.configurationComplete) HelpiMessage("Configuración pendiente: ${book.contacts.size} de 3 contactos.")
    Surface(shape = RoundedCornerShape(18.dp), color = LocalHelpiPalette.current.elevated, border = BorderStroke(1.dp, LocalHelpiPalette.current.outline)) {
        Column {
            book.contacts.forEachIndexed { index, contact ->
                val menuOpen = remember(contact.id) { mutableStateOf(false) }
                // Dividers go only between rows. With an empty list, the Surface draws nothing
                // inside.
                if (index > 0) HorizontalDivider(color = LocalHelpiPalette.current.outline)
                Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Surface(shape = CircleShape, color = LocalHelpiPalette.current.auxiliary) { androidx.compose.material3.Icon(Icons.Outlined.Person, contact.name, Modifier.padding(10.dp).size(22.dp)) }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(contact.name, style = MaterialTheme.typography.titleMedium)
                        // The second line shows "Contacto principal" for the primary contact.
                        // Otherwise it shows the relation, or the phone when the relation is null.
                        Text(if (contact.isPrimary) "Contacto principal" else contact.relation ?: contact.phone, color = LocalHelpiPalette.current.supportingText, style = MaterialTheme.typography.bodySmall)
                        // The phone gets its own line only when the line above did not already
                        // show it. A non-primary contact with no relation therefore shows its
                        // phone once, not twice.
                        if (contact.isPrimary || contact.relation != null) Text(contact.phone, color = LocalHelpiPalette.current.supportingText, style = MaterialTheme.typography.bodySmall)
                    }
                    Box {
                        IconButton(onClick = { menuOpen.value = true }) { androidx.compose.material3.Icon(Icons.Outlined.MoreVert, "Más opciones") }
                        // Dismissing by tapping outside the menu clears the same flag that the
                        // icon button sets.
                        DropdownMenu(menuOpen.value, { menuOpen.value = false }) {
                            // Each item closes the menu before calling its callback, so the menu
                            // does not stay open while the caller reacts.
                            DropdownMenuItem({ Text("Editar") }, { menuOpen.value = false; edit(contact) })
                            // This item is disabled for the contact that is already primary.
                            DropdownMenuItem({ Text("Marcar como contacto principal") }, { menuOpen.value = false; primary(contact) }, enabled = !contact.isPrimary)
                            DropdownMenuItem({ Text("Eliminar") }, { menuOpen.value = false; delete(contact) })
                        }
                    }
                }
            }
        }
    }
    HelpiMessage("Tu acompañante y tus contactos de confianza pueden ser personas distintas.")
    // The button stays enabled while the book holds fewer than 5 contacts and turns off at 5. The
    // icon has no description because the text labels the button.
    OutlinedButton(add, Modifier.fillMaxWidth(), enabled = book.contacts.size < 5, shape = RoundedCornerShape(14.dp)) { androidx.compose.material3.Icon(Icons.Outlined.PersonAdd, null); Text("Añadir persona de confianza") }
}
