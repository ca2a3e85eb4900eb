/*
 * Renders the emergency-call block: call and copy buttons for the primary contact and, once a
 * contact id has been tried, a button for the next contact chosen by nextEmergencyContact. Every
 * button goes through call, with false meaning call and true meaning copy; its returned Boolean is
 * ignored here.
 */
package com.lorrovo.rutinas.presentation.cuenta.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.rutinas.domain.model.TrustedContact
import java.text.DateFormat
import java.util.Date

@Composable
fun EmergencyCallSection(
    contacts: List<TrustedContact>,
    lastUsed: Long?,
    attemptedContactId: String? = null,
    call: (TrustedContact, Boolean) -> Boolean,
) {
    val primary = contacts.firstOrNull { it.isPrimary }
    val next = nextEmergencyContact(contacts, attemptedContactId)
    Text("Llamada de emergencia", style = MaterialTheme.typography.titleLarge)
    Text(primary?.name ?: "Agregá un contacto de emergencia.")
    primary?.let {
        Text(it.phone)
        HelpiButton(onClick = { call(it, false) }, modifier = Modifier.fillMaxWidth()) { Text("Llamar ahora") }
        TextButton(onClick = { call(it, true) }) { Text("Copiar número") }
    }
    // Shown only after an attempt and with at least two contacts; with one contact the wrap-around
    // would offer the same person again.
    if (attemptedContactId != null && contacts.size > 1 && next != null) {
        Text("Si no atendió, podés llamar al siguiente contacto. Vos decidís cuándo continuar.")
        OutlinedButton(onClick = { call(next, false) }, modifier = Modifier.fillMaxWidth()) { Text("Llamar al siguiente: ${next.name}") }
    }
    Text("La llamada se abre en Teléfono. Helpi no puede saber si fue atendida.")
    // lastUsed is read as epoch milliseconds and formatted in the default locale; null shows as
    // never.
    Text(lastUsed?.let { "Último uso: ${DateFormat.getDateTimeInstance().format(Date(it))}" } ?: "Último uso: nunca")
}

// Picks the contact after the attempted one, wrapping around; an unknown id yields the first contact.
fun nextEmergencyContact(contacts: List<TrustedContact>, attemptedContactId: String?): TrustedContact? {
    // Primaries sort first because false orders before true, then by assignedAt, with id breaking
    // ties so the order is stable.
    val ordered = contacts.sortedWith(compareBy<TrustedContact>({ !it.isPrimary }, { it.assignedAt }, { it.id }))
    if (ordered.isEmpty()) return null
    // indexOfFirst gives -1 for a null or unknown id, so (-1 + 1) % size picks index 0; with three
    // contacts and the last one tried, (2 + 1) % 3 also wraps to 0.
    val current = ordered.indexOfFirst { it.id == attemptedContactId }
    return ordered[(current + 1) % ordered.size]
}
