/*
 * Two dialogs for adding or editing a trusted contact. ContactSourceDialog only asks whether to
 * pick from the agenda or type the data, and hands that choice to its callbacks. ContactEditor
 * keeps draft name, phone and relation in local state. On save it builds a trimmed and normalized
 * copy, stores it in the ContactBook, and only then passes it to save. Any
 * IllegalArgumentException raised along the way is shown inline instead. While busy is true, the
 * fields, Save, Cancel and outside dismissal are all disabled.
 */
package com.lorrovo.rutinas.presentation.cuenta.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.helpiFocus
import com.lorrovo.rutinas.domain.model.ContactBook
import com.lorrovo.rutinas.domain.model.TrustedContact

/**
 * Both an outside dismissal and the Cancel button call cancel, so the caller sees the same outcome
 * either way.
 */
@Composable
fun ContactSourceDialog(agenda: () -> Unit, manual: () -> Unit, cancel: () -> Unit) {
    AccountDialog(
        onDismiss = cancel,
        title = { Text("Agregar persona de confianza") },
        content = {
            Text("Elegí cómo agregarlo. Después vas a poder revisar su nombre y teléfono.")
            HelpiButton(onClick = agenda, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                Text("Elegir desde la agenda")
            }
            OutlinedButton(onClick = manual, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                Text("Cargar manualmente")
            }
            Text(
                "Esta persona también estará disponible en Llamada de emergencia.",
                style = MaterialTheme.typography.bodySmall,
            )
        },
        confirm = { TextButton(onClick = cancel) { Text("Cancelar") } },
    )
}

@Composable
fun ContactEditor(
    contact: TrustedContact,
    book: ContactBook,
    busy: Boolean,
    save: (TrustedContact) -> Unit,
    cancel: () -> Unit,
) {
    // State is keyed on contact.id, so the drafts reset when a different contact is passed in.
    // Recomposing with the same id keeps the typed text even if the other fields of contact
    // change.
    var name by remember(contact.id) { mutableStateOf(contact.name) }
    var phone by remember(contact.id) { mutableStateOf(contact.phone) }
    // A null relation is edited as an empty field. On save, blank text turns back into null.
    var relation by remember(contact.id) { mutableStateOf(contact.relation ?: "") }
    // Editing name or phone clears the error, but editing relation does not.
    var error by remember(contact.id) { mutableStateOf<String?>(null) }
    // Dismissal is ignored while busy, so back or an outside tap cannot close the dialog during a
    // save.
    AccountDialog(
        onDismiss = { if (!busy) cancel() },
        title = {
            Text(
                if (book.contacts.any { it.id == contact.id }) {
                    "Editar contacto"
                } else {
                    "Agregar contacto"
                },
            )
        },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Text("Una persona a quien recurrir cuando necesites ayuda. Revisá sus datos antes de guardar.")
                OutlinedTextField(value = name, onValueChange = {
                    name = it
                    error = null
                }, label = { Text("Nombre presentable") }, singleLine = true, enabled = !busy, modifier = Modifier.fillMaxWidth().helpiFocus())
                OutlinedTextField(value = phone, onValueChange = {
                    phone = it
                    error = null
                }, label = { Text("Teléfono móvil") }, supportingText = { Text("Ejemplo: +54 9 11 1234 5678 o 11 1234 5678") }, singleLine = true, enabled = !busy, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth().helpiFocus())
                OutlinedTextField(value = relation, onValueChange = { relation = it }, label = { Text("Relación o parentesco") }, singleLine = true, enabled = !busy, modifier = Modifier.fillMaxWidth().helpiFocus())
                // The polite live region makes screen readers announce a new validation message
                // without interrupting.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite }) }
                if (book.contacts.isEmpty()) {
                    Text("Será tu contacto principal. Podés cambiarlo más adelante.")
                }
            }
        },
        confirm = {
            val onSave = {
                try {
                    // book.save runs through also before the save callback receives the same
                    // object. For example, name " Ana " becomes "Ana" and a relation of "  "
                    // becomes null. If normalizePhone or book.save throws
                    // IllegalArgumentException, save is never called.
                    save(
                        contact.copy(
                            name = name.trim(),
                            phone = ContactBook.normalizePhone(phone, contact.countryCode),
                            relation = relation.trim().takeIf(String::isNotEmpty),
                        ).also(book::save),
                    )
                } catch (e: IllegalArgumentException) {
                    // If the exception has no message, error stays null and nothing is shown.
                    error = e.message
                }
            }
            HelpiButton(onClick = onSave, enabled = !busy) {
                Text(if (busy) "Guardando…" else "Guardar")
            }
        },
        dismiss = { TextButton(onClick = cancel, enabled = !busy) { Text("Cancelar") } },
    )
}
