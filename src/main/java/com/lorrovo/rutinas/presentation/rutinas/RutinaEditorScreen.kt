/*
 * Shows a form for creating or editing a routine, driven entirely by RutinaEditorViewModel: fields
 * render from the collected state and each edit goes back through an update call. Days are held as
 * a comma-separated string of numbers 1 to 7, and the start time is chosen from quarter-hour
 * slots. Saving is requested with save(), and the screen learns of success only through
 * savedEvents, which calls onSaved. When the state holds a pending notification update, a dialog
 * asks whether to apply it, and the answer goes to confirmNotificationUpdate.
 */
package com.lorrovo.rutinas.presentation.rutinas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lorrovo.rutinas.domain.repository.RoutineNotificationUpdatePreview

/** Asks a tutor whether to update the routine's notification configs with the edit; dismissing declines. */
@Composable
fun NotificationUpdateDialog(preview: RoutineNotificationUpdatePreview, onAnswer: (Boolean) -> Unit) {
    // Closing the dialog and the "Dejar aviso sin cambios" button both answer false. A blank
    // scheduled time is shown as "sin hora".
    AlertDialog(onDismissRequest = { onAnswer(false) }, confirmButton = { TextButton(onClick = { onAnswer(true) }) { Text("Guardar y actualizar aviso") } }, dismissButton = { TextButton(onClick = { onAnswer(false) }) { Text("Dejar aviso sin cambios") } }, title = { Text("Actualizar aviso") }, text = { Text("La rutina tiene un aviso creado por vos. ¿Querés actualizarlo con estos datos?\n\nNombre: ${preview.routineName}\nDías: ${preview.scheduledDays.joinToString(", ")}\nHora: ${preview.scheduledLocalTime.ifBlank { "sin hora" }}") })
}

@Composable
fun RutinaEditorScreen(viewModel: RutinaEditorViewModel, rutinaId: String? = null, onSaved: () -> Unit) {
    // Runs again whenever rutinaId changes, so the view model reloads for the new id.
    LaunchedEffect(rutinaId) { viewModel.open(rutinaId) }
    // Keyed on the view model, so this collection lasts as long as the same instance is passed in.
    // Each emission calls onSaved once.
    LaunchedEffect(viewModel) { viewModel.savedEvents.collect { onSaved() } }
    val uiState by viewModel.state.collectAsState()
    var daysExpanded by remember { mutableStateOf(false) }
    var timeExpanded by remember { mutableStateOf(false) }

    // The dialog stays on screen for as long as the state's pending update is non-null.
    uiState.pendingNotificationUpdate?.let { NotificationUpdateDialog(it, viewModel::confirmNotificationUpdate) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The title depends only on whether an id was given, not on whether a routine was loaded.
        Text(if (rutinaId == null) "Nueva rutina" else "Editar rutina")
        OutlinedTextField(uiState.nombre, viewModel::updateNombre, Modifier.fillMaxWidth(), label = { Text("Nombre") })
        OutlinedTextField(uiState.descripcion, viewModel::updateDescripcion, Modifier.fillMaxWidth(), label = { Text("Descripción") })

        val dayNames = listOf("Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo")
        // Parts that are not numbers are dropped. For example, "1,3,5" gives {1,3,5}, and a blank
        // string gives an empty set.
        val selectedDays = uiState.dias.split(",").mapNotNull { it.toIntOrNull() }.toSet()
        Box(Modifier.fillMaxWidth()) {
            // Menu position plus one is the stored day number, so Lunes is 1 and Domingo is 7.
            // Names follow the list order, so {3,1} shows "Lunes, Miércoles".
            OutlinedButton({ daysExpanded = true }, Modifier.fillMaxWidth()) { Text(if (selectedDays.isEmpty()) "Elegir días" else dayNames.filterIndexed { index, _ -> selectedDays.contains(index + 1) }.joinToString(", ")) }
            DropdownMenu(daysExpanded, { daysExpanded = false }) {
                // Each tap toggles one day and keeps the menu open for more picks. The result is
                // sorted before joining, so adding 2 to {3,1} stores "1,2,3".
                dayNames.forEachIndexed { index, name ->
                    DropdownMenuItem(text = { Text(name, color = if (selectedDays.contains(index + 1)) MaterialTheme.colorScheme.primary else Color.Unspecified) }, onClick = {
                        val day = index + 1
                        val next = if (day in selectedDays) selectedDays - day else selectedDays + day
                        viewModel.updateDias(next.sorted().joinToString(","))
                    })
                }
                // This is the only item that closes the days menu. A tap outside also closes it
                // through onDismissRequest.
                DropdownMenuItem(text = { Text("Listo") }, onClick = { daysExpanded = false })
            }
        }

        Box(Modifier.fillMaxWidth()) {
            OutlinedButton({ timeExpanded = true }, Modifier.fillMaxWidth()) { Text(uiState.horaInicio.ifBlank { "Elegir hora" }) }
            DropdownMenu(timeExpanded, { timeExpanded = false }) {
                // Caps the menu height and makes it scroll, because the 96 slots would not fit
                // otherwise.
                Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
                    // One entry per quarter hour of the day
                    repeat(96) { index ->
                        val slot = "%02d:%02d".format(index / 4, (index % 4) * 15)
                        // Slot 37 gives 37/4 = 9 hours and (37%4)*15 = 15 minutes, which is
                        // "09:15". The last slot, 95, is "23:45". Choosing a slot also closes the
                        // menu.
                        DropdownMenuItem(
                            text = { Text(slot) },
                            onClick = {
                                viewModel.updateHora(slot)
                                timeExpanded = false
                            },
                        )
                    }
                }
            }
        }
        OutlinedTextField(uiState.actividad, viewModel::updateActividad, Modifier.fillMaxWidth(), label = { Text("Actividad") })
        OutlinedTextField(uiState.pasos, viewModel::updatePasos, Modifier.fillMaxWidth(), label = { Text("Pasos (uno por línea)") })
        Row {
            // The semantics give the checkbox its own role and label for accessibility services.
            Checkbox(checked = uiState.salteoHabilitado, onCheckedChange = viewModel::updateSalteo, modifier = Modifier.semantics { role = Role.Checkbox; contentDescription = "Permitir saltear pasos" })
            Text("Permitir saltear pasos")
        }
        // Only appears while the state carries an error message.
        uiState.error?.let { Text(it, Modifier.semantics { contentDescription = "Error: $it" }) }
        // This does not call onSaved itself; that happens only through the savedEvents collector.
        Button(viewModel::save, Modifier.fillMaxWidth()) { Text("Guardar") }
    }
}
