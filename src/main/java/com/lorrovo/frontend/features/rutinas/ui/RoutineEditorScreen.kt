/*
 * Renders a form for creating or editing a routine: name and description are owned by the caller,
 * while days, start time, and a draft list of activities with their steps live in saveable state
 * keyed to the routine being edited. On each recomposition the screen recomputes three things: the
 * time validation, a draft in which a new routine's unnamed first activity borrows the routine
 * name, and a dirty flag compared against the persisted routine and reported through
 * onDirtyChange. Time picking, pictogram selection and step deletion are dialogs shown from
 * nullable or boolean state, and they all rewrite the same actividades list. Saving passes sorted
 * days, the validated time value and the draft activities to onSave.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Keyboard
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiConfirmation
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.core.design.HelpiTextField
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.frontend.features.rutinas.data.local.RutinaSnapshotCodec
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.core.design.HelpiChip
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.RoutineTimeValidation
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.domain.model.editableRoutineTime
import com.lorrovo.frontend.features.rutinas.domain.model.isPersistedRoutineTimeValid
import com.lorrovo.frontend.features.rutinas.domain.model.validateRoutineTime

import java.util.Locale

/**
 * RoutineEditorScreen - Pantalla para crear y editar rutinas. */
@Composable
fun RoutineEditorScreen(
    nombre: String,
    descripcion: String,
    onNombreChange: (String) -> Unit,
    onDescripcionChange: (String) -> Unit,
    onSave: (List<Int>, String?, List<Actividad>) -> Unit,
    sending: Boolean,
    message: String?,
    rutina: Rutina? = null,
    pictograms: List<Pictogram> = emptyList(),
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onDirtyChange: (Boolean) -> Unit = {}
) {
    // Every rememberSaveable keyed on this string resets when a routine with a different owner or
    // id arrives; all new routines share the key "new", so moving between them keeps the same
    // state.
    val routineKey = rutina?.let { "${it.ownerUid}:${it.id}" } ?: "new"
    var dias by rememberSaveable(routineKey) { mutableStateOf(rutina?.dias ?: emptyList()) }
    // The time is kept as the digit string the picker writes, hours then minutes, and is empty
    // when no time is chosen.
    var hora by rememberSaveable(routineKey) { mutableStateOf(editableRoutineTime(rutina?.horaInicio)) }
    var showTimePicker by rememberSaveable(routineKey) { mutableStateOf(false) }
    var timeInputMode by rememberSaveable(routineKey) { mutableStateOf(true) }
    // Starts true only when the persisted time fails isPersistedRoutineTimeValid, so a stored bad
    // value shows its error at once instead of waiting for a save attempt.
    var showTimeValidation by rememberSaveable(routineKey) {
        mutableStateOf(!isPersistedRoutineTimeValid(rutina?.horaInicio))
    }
    // This is the baseline for the dirty check and is never reassigned. A routine with no
    // activities gets one draft activity whose steps are cleared, so there is always an activity
    // to add steps to.
    val savedActividades by rememberSaveable(routineKey, stateSaver = activitiesSaver) {
        mutableStateOf(rutina?.actividades?.takeIf { it.isNotEmpty() } ?: listOf(newDraftActivity().copy(pasos = emptyList())))
    }
    // The editable copy starts equal to the baseline. Every edit replaces the whole list, and
    // activitiesSaver lets it survive recreation.
    var actividades by rememberSaveable(routineKey, stateSaver = activitiesSaver) { mutableStateOf(savedActividades) }
    // The dialog targets use plain remember, unlike the form fields, so an open dialog is dropped
    // when the activity is recreated.
    var showPictureForActivityId by remember { mutableStateOf<String?>(null) }
    // Holds the (activity id, step id) pair whose pictogram is being changed.
    var showPictureForStep by remember { mutableStateOf<Pair<String, String>?>(null) }
    var confirmDeleteStep by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Only one step can show its inline name field at a time. This state is not keyed on
    // routineKey.
    var editingStepId by rememberSaveable { mutableStateOf<String?>(null) }
    var showDescription by rememberSaveable(routineKey) { mutableStateOf(descripcion.isNotBlank()) }
    var showAdvanced by rememberSaveable(routineKey) { mutableStateOf(false) }
    // Activity name fields start visible only when there is more than one activity to tell apart.
    var showAddActivity by rememberSaveable(routineKey) { mutableStateOf(actividades.size > 1) }

    // The persisted time goes through the same conversion as hora, so the equality checks below
    // compare like with like.
    val horaPersistida = editableRoutineTime(rutina?.horaInicio)
    // Una hora guardada inválida que no se tocó se marca como error aunque su formato parezca editable.
    val validationTime = if (
        hora == horaPersistida &&
        rutina?.horaInicio != null &&
        !isPersistedRoutineTimeValid(rutina?.horaInicio) &&
        hora.isNotEmpty()
    ) {
        RoutineTimeValidation(error = "Ingresá una hora válida entre 00:00 y 23:59")
    } else {
        validateRoutineTime(hora)
    }
    // Errors stay hidden until a save press, a picker confirmation, or an invalid persisted time
    // sets showTimeValidation.
    val timeValidationError = if (showTimeValidation) validationTime.error else null
    val diasPersistidos = rutina?.dias.orEmpty()
    // Only for a new routine, the first activity left unnamed takes the trimmed routine name. This
    // happens only in the derived draft, so actividades and the dirty check are unaffected.
    val actividadesBorrador = actividades.mapIndexed { index, actividad ->
        if (rutina == null && index == 0 && actividad.nombre.isBlank()) {
            actividad.copy(nombre = nombre.trim())
        } else {
            actividad
        }
    }
    // Days are compared as sets, so [3, 1] against a persisted [1, 3] is not dirty. Activities are
    // compared with equals on the raw list, not on the draft.
    val routineDirty = nombre != rutina?.nombre.orEmpty() ||
        descripcion != rutina?.descripcion.orEmpty() ||
        dias.toSet() != diasPersistidos.toSet() ||
        hora != horaPersistida ||
        actividades != savedActividades
    // Keying on the flag runs the callback on first composition and then only when the flag flips,
    // not on every recomposition.
    LaunchedEffect(routineDirty) { onDirtyChange(routineDirty) }

    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Like every control below, the back action is disabled while sending.
        HelpiBack("Rutinas", onBack, !sending)
        HelpiScreenHeader(if (rutina == null) "Mi nueva rutina" else "Editar rutina", "CREAR, PASO A PASO")
        HelpiTextField(nombre, onNombreChange, "¿Cómo se llama?", Modifier.fillMaxWidth(), enabled = !sending)

        OutlinedButton(
            onClick = { showTimePicker = true },
            enabled = !sending,
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
            Icon(Icons.Rounded.Schedule, null)
            Spacer(Modifier.width(10.dp))
            // The four digits are shown split into pairs, so "0830" becomes "08" and "30", joined
            // as "08:30".
            Text(if (hora.isBlank()) "Seleccionar horario · opcional" else "Horario: ${hora.chunked(2).joinToString(":")}")
        }
        if (hora.isNotBlank()) {
            TextButton(
                onClick = { hora = "" },
                enabled = !sending
            ) { Text("Borrar horario") }
        }
        // The error line appears only when validation is shown and the chosen time has an error.
        timeValidationError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("¿Qué días la vas a hacer?", style = MaterialTheme.typography.labelLarge)
            // The selector gets a reader lambda rather than the list, so each click computes from
            // the current days instead of a value captured at composition.
            BoxWithConstraints { DiasSelector(sending, { dias }, { dias = it }) }
        }

        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text("Los pasos de mi rutina", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // Counts steps across all activities, not only the first one.
            Text("${actividades.sumOf { it.pasos.size }} pasos", style = MaterialTheme.typography.bodySmall, color = LocalHelpiPalette.current.supportingText)
        }

        // Keying by activity id ties each block's composition state to that activity when the list
        // grows or changes.
        actividades.forEachIndexed { activityIndex, activity ->
            key(activity.id) {
                if (showAddActivity) {
                    HelpiTextField(
                        activity.nombre,
                        {
                            // Renaming rewrites only the activity with the matching id and leaves
                            // the order unchanged.
                            actividades = actividades.map { editedActivity ->
                                if (editedActivity.id == activity.id) editedActivity.copy(nombre = it) else editedActivity
                            }
                        },
                        "Actividad ${activityIndex + 1}",
                        Modifier.fillMaxWidth(),
                        enabled = !sending
                    )
                }

                activity.pasos.forEachIndexed { stepIndex, step ->
                    key(step.id) {
                        Surface(
                            shape = RoundedCornerShape(14.dp),
                            color = LocalHelpiPalette.current.elevated,
                            border = BorderStroke(1.dp, LocalHelpiPalette.current.outline)
                        ) {
                            Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The pictogram tile can be clicked only when pictograms are
                                    // loaded, since the chooser would have nothing to offer.
                                    Surface(
                                        onClick = { showPictureForStep = activity.id to step.id },
                                        enabled = !sending && pictograms.isNotEmpty(),
                                        shape = RoundedCornerShape(11.dp),
                                        color = LocalHelpiPalette.current.auxiliary,
                                        modifier = Modifier.size(48.dp).semantics { contentDescription = "Cambiar pictograma de ${step.nombre}" }
                                    ) { StepPictogramContent(step) }
                                    // Tapping the step that is already open sets editingStepId to
                                    // null, which closes its field.
                                    TextButton(
                                        onClick = { editingStepId = if (editingStepId == step.id) null else step.id },
                                        enabled = !sending,
                                        modifier = Modifier.weight(1f),
                                        contentPadding = PaddingValues(horizontal = 10.dp)
                                    ) { StepEditButtonContent(stepIndex, step) }
                                    // A step can be deleted only if another step in the same
                                    // activity has a name. With steps "Lavar" and a blank one, the
                                    // blank step can be deleted but "Lavar" cannot.
                                    val canDeleteStep = !sending && activity.pasos.any { it.id != step.id && it.nombre.isNotBlank() }
                                    IconButton(onClick = { confirmDeleteStep = activity.id to step.id }, enabled = canDeleteStep) {
                                        StepDeleteButtonContent(stepIndex)
                                    }
                                }
                                // Unnamed steps always show their name field, so a blank step can
                                // never be hidden behind its label.
                                if (editingStepId == step.id || step.nombre.isBlank()) {
                                    HelpiTextField(
                                        step.nombre,
                                        { name -> actividades = actividades.updateStep(activity.id, step.id) { it.copy(nombre = name) } },
                                        "Paso ${stepIndex + 1}",
                                        Modifier.fillMaxWidth(),
                                        enabled = !sending
                                    )
                                    TextButton(onClick = { showPictureForStep = activity.id to step.id }, enabled = !sending && pictograms.isNotEmpty()) {
                                        StepPictogramButtonContent(step)
                                    }
                                }
                            }
                        }
                    }
                }

                // With pictograms loaded, adding a step goes through the activity picker. Without
                // them, a blank step is appended with an orden one past the highest, so orden
                // values 0, 1, 4 give 5 and an empty activity gives 0, and its field is opened.
                OutlinedButton(
                    onClick = {
                        if (pictograms.isNotEmpty()) {
                            showPictureForActivityId = activity.id
                        } else {
                            val newStep = newDraftStep(activity.pasos.maxOfOrNull { it.orden }?.plus(1) ?: 0)
                            actividades = actividades.map {
                                if (it.id == activity.id) it.copy(pasos = it.pasos + newStep) else it
                            }
                            editingStepId = newStep.id
                        }
                    },
                    enabled = !sending,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    shape = RoundedCornerShape(12.dp)
                ) { Text("+ Agregar paso\nCon ayuda de pictograma") }
            }
        }
        message?.let { feedback -> HelpiMessage(feedback) }
        // Pressing save always turns validation on, but onSave runs only when the time has no
        // error. The button is enabled only with a non-blank name, a draft that passes validDraft,
        // and no send in progress.
        HelpiButton(
            onClick = {
                showTimeValidation = true
                if (validationTime.error == null) onSave(dias.sorted(), validationTime.value, actividadesBorrador)
            },
            Modifier.fillMaxWidth(),
            nombre.isNotBlank() && actividadesBorrador.validDraft() && !sending
        ) { Text(if (sending) "Guardando…" else if (rutina == null) "Agregar mi rutina" else "Guardar cambios") }
        TextButton(onClick = { showAdvanced = !showAdvanced }, enabled = !sending) {
            Text("Opciones avanzadas")
        }
        // The advanced section holds toggles for the description field and the activity name
        // fields, plus the add-activity and per-activity add-step buttons.
        if (showAdvanced) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                TextButton(onClick = { showDescription = !showDescription }, enabled = !sending) {
                    Text("Agregar descripción")
                }
                TextButton(onClick = { showAddActivity = !showAddActivity }, enabled = !sending) {
                    Text("Nombrar actividades")
                }
            }
            if (showDescription) HelpiTextField(descripcion, onDescripcionChange, "Descripción (opcional)", Modifier.fillMaxWidth(), !sending, false)
            if (showAddActivity) {
                // A new activity takes an orden one past the highest, or 0 when the list is empty.
                OutlinedButton(
                    onClick = { actividades = actividades + newDraftActivity(actividades.maxOfOrNull { it.orden }?.plus(1) ?: 0) },
                    enabled = !sending,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("+ Nueva actividad") }
            }
            // There is one button per activity. These buttons append a blank step directly and
            // open it for editing, skipping the pictogram picker even when pictograms exist.
            actividades.forEach { activity ->
                TextButton(
                    onClick = {
                        val newStep = newDraftStep(activity.pasos.maxOfOrNull { it.orden }?.plus(1) ?: 0)
                        actividades = actividades.map { if (it.id == activity.id) it.copy(pasos = it.pasos + newStep) else it }
                        editingStepId = newStep.id
                    },
                    enabled = !sending
                ) { Text("+ Agregar paso en actividad") }
            }
        }
        Text(
            "Podés cambiarla cuando lo necesites.",
            Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodySmall,
            color = LocalHelpiPalette.current.supportingText,
            textAlign = TextAlign.Center
        )
    }
    // Confirming stores the time, reveals its validation and closes the picker. Dismissing only
    // closes it.
    if (showTimePicker) {
        RoutineTimePickerDialog(
            hora,
            timeInputMode,
            { timeInputMode = it },
            { showTimePicker = false },
            { hora = it; showTimeValidation = true; showTimePicker = false }
        )
    }
    // No pictogram is preselected here, because the choice creates or fills a step rather than
    // changing one.
    showPictureForActivityId?.let { activityId ->
        SeleccionPictogramaDialog(
            pictograms,
            null,
            { pictogramId ->
                val pictogram = pictograms.firstOrNull { it.id == pictogramId }
                // A selection is ignored while sending or when the chosen id is not in the list.
                if (!sending && pictogram != null) {
                    actividades = actividades.map { activity ->
                        if (activity.id == activityId) {
                            // If the activity holds exactly one step with no name and no
                            // pictogram, that step is filled in place. This keeps an empty first
                            // step from remaining beside the new one.
                            val inicial = activity.pasos.singleOrNull()
                                ?.takeIf { it.nombre.isBlank() && it.pictogramaRef == null }
                            if (inicial != null) {
                                activity.copy(pasos = listOf(inicial.copy(nombre = pictogram.nombre, pictogramaRef = pictogram.id)))
                            } else {
                                // Otherwise a new step is appended, taking its orden from the
                                // highest existing one and its name from the pictogram.
                                val newStep = newDraftStep(activity.pasos.maxOfOrNull { it.orden }?.plus(1) ?: 0)
                                activity.copy(pasos = activity.pasos + newStep.copy(nombre = pictogram.nombre, pictogramaRef = pictogram.id))
                            }
                        } else {
                            activity
                        }
                    }
                }
            },
            { showPictureForActivityId = null }
        )
    }
    // The step's current pictogram is looked up so the chooser can show it as selected. If the ids
    // no longer match, it resolves to null.
    showPictureForStep?.let { (activityId, stepId) ->
        val selectedRef = actividades.firstOrNull { it.id == activityId }?.pasos
            ?.firstOrNull { it.id == stepId }
            ?.pictogramaRef
        SeleccionPictogramaDialog(
            pictograms,
            selectedRef,
            { ref ->
                if (!sending) {
                    // Only the pictogramaRef of the matching step changes, and only when no send
                    // is in progress.
                    actividades = actividades.updateStep(activityId, stepId) { it.copy(pictogramaRef = ref) }
                }
            },
            { showPictureForStep = null }
        )
    }
    // The dialog shows the step's name when it has one, and a generic draft notice otherwise.
    confirmDeleteStep?.let { (activityId, stepId) ->
        val activity = actividades.firstOrNull { it.id == activityId }
        val step = activity?.pasos?.firstOrNull { it.id == stepId }
        HelpiConfirmation(
            title = "¿Eliminar este paso?",
            message = step?.nombre?.takeIf { it.isNotBlank() } ?: "Se quitará del borrador. La rutina no cambia hasta guardar.",
            confirmLabel = "Eliminar",
            onConfirm = {
                actividades = actividades.removeStep(activityId, stepId)
                confirmDeleteStep = null
            },
            onDismiss = { confirmDeleteStep = null },
            enabled = !sending
        )
    }
}

/**
 * Shows a 24-hour time dialog that starts from the current value or from 08:00, and returns the
 * choice as four digits. For example, 7:05 returns "0705", built with Locale.ROOT so the digits
 * are ASCII. The caller owns the input mode, so the keyboard or clock choice persists across
 * openings, and the toggle icon shows the mode it switches to.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RoutineTimePickerDialog(
    value: String,
    inputMode: Boolean,
    onInputModeChange: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // La hora se guarda como HHmm; si no es válida se parte de 08:00.
    val initialHour = value.take(2).toIntOrNull()?.takeIf { it in 0..23 } ?: 8
    // Minutes come from the last two characters. So "0830" gives 8:30, while an empty or
    // non-numeric value falls back to 8:00.
    val initialMinute = value.takeLast(2).toIntOrNull()?.takeIf { it in 0..59 } ?: 0
    val state = rememberTimePickerState(initialHour, initialMinute, is24Hour = true)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(String.format(Locale.ROOT, "%02d%02d", state.hour, state.minute)) }) {
                Text("Aceptar")
            }
        },
        dismissButton = {
            Row {
                IconButton(onClick = { onInputModeChange(!inputMode) }) {
                    Icon(
                        if (inputMode) Icons.Rounded.Schedule else Icons.Rounded.Keyboard,
                        if (inputMode) "Usar reloj" else "Escribir hora"
                    )
                }
                TextButton(onClick = onDismiss) { Text("Cancelar") }
            }
        },
        title = { Text("Horario de la rutina") },
        text = {
            if (inputMode) TimeInput(state) else TimePicker(state)
        }
    )
}

/**
 * The activity list is saved as one string by wrapping it in a Rutina and encoding it with
 * RutinaSnapshotCodec. Restore decodes that string and keeps only actividades, so the other Rutina
 * fields written here are dropped.
 */
private val activitiesSaver = Saver<List<Actividad>, String>(
    save = { RutinaSnapshotCodec.encode(Rutina("draft", "", "PERSONALIZADA", "", actividades = it)) },
    restore = { RutinaSnapshotCodec.decode(it).actividades }
)

/**
 * Pairs each ISO weekday number with its short Spanish label, in display order.
 */
private val DIAS = listOf(1 to "Lun", 2 to "Mar", 3 to "Mié", 4 to "Jue", 5 to "Vie", 6 to "Sáb", 7 to "Dom")

/** ISO weekdays, 1 for Monday through 7 for Sunday, the numbers the home screen matches. */
@Composable
private fun DiasSelector(sending: Boolean, dias: () -> List<Int>, onChange: (List<Int>) -> Unit) {
    // Each chip toggles its day: a selected day is removed with list minus, and any other day is
    // appended, so the list follows click order until save sorts it.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        DIAS.forEach { (day, label) ->
            val selected = day in dias()
            // Clicks are ignored while sending, even though the chip itself is not disabled.
            HelpiChip(label, selected, { if (!sending) onChange(if (selected) dias() - day else dias() + day) })
        }
    }
}

/**
 * Shows the step's pictogram at the same 48 dp size as its tile.
 */
@Composable
private fun StepPictogramContent(step: Paso) = RoutinePictogram(step.pictogramaRef, step.nombre, Modifier.size(48.dp))

/**
 * An unnamed step is labelled with its one-based position, so the first step reads "Paso 1".
 */
@Composable
private fun StepEditButtonContent(stepIndex: Int, step: Paso) =
    Text(step.nombre.ifBlank { "Paso ${stepIndex + 1}" }, modifier = Modifier.fillMaxWidth())

/**
 * The cross gets a spoken description with the step's one-based number, because the glyph alone
 * says nothing.
 */
@Composable
private fun StepDeleteButtonContent(stepIndex: Int) = Text("✕", modifier = Modifier.semantics {
    contentDescription = "Eliminar paso ${stepIndex + 1}"
})

/**
 * The label depends only on whether the step already has a pictogramaRef.
 */
@Composable
private fun StepPictogramButtonContent(step: Paso) =
    Text(if (step.pictogramaRef == null) "Elegir pictograma" else "Cambiar pictograma")
