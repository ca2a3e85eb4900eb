/*
 * Adapts the routines feature's screen calls onto the Routine* screen composables, renaming
 * parameters and turning nullable callbacks into no-op lambdas where the target screen gets a
 * non-null one. None of the functions holds state: each one builds its arguments and makes a
 * single call to one screen, so adding a parameter means adding it in both places. Null handling
 * differs by parameter, so check each argument before assuming a null hides or disables something.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.domain.StepHelpContent
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

/**
 * Defaults differ by callback: most are no-op lambdas, while onHelp and onOpenTemplates default to
 * null. Each is passed through unchanged.
 */
@Composable
fun RutinasScreen(
    rutinas: List<Rutina>,
    titulo: String?,
    onOpen: (Rutina) -> Unit,
    onCreate: () -> Unit,
    cargando: Boolean,
    editable: Boolean = true,
    snapshot: EjecucionSnapshot? = null,
    onResume: (() -> Unit)? = {},
    onEdit: ((Rutina) -> Unit)? = {},
    onDuplicate: ((Rutina) -> Unit)? = {},
    onDelete: ((Rutina) -> Unit)? = {},
    onToggleState: ((Rutina, Boolean) -> Unit)? = { _, _ -> },
    onShare: ((Rutina) -> Unit)? = {},
    onArchive: ((Rutina) -> Unit)? = {},
    modifier: Modifier = Modifier,
    onHelp: (() -> Unit)? = null,
    mensaje: String? = null,
    onRefresh: (() -> Unit)? = {},
    onOpenTemplates: (() -> Unit)? = null,
) {
    // For the callbacks forwarded here, a null passed in is replaced with an empty lambda, so
    // passing null does not remove the action, it only makes it do nothing. onRefresh (forwarded
    // as onRetry) and onOpenTemplates are the ones handed on still nullable. cargando, editable
    // and snapshot are handed on as isLoading, enabled and ejecucion.
    RoutineHomeScreen(
        rutinas = rutinas,
        mensaje = mensaje,
        onOpen = onOpen,
        onCreate = onCreate,
        isLoading = cargando,
        enabled = editable,
        ejecucion = snapshot,
        onResume = onResume ?: {},
        onEdit = onEdit ?: {},
        onDuplicate = onDuplicate ?: {},
        onToggleState = onToggleState ?: { _, _ -> },
        onArchive = onArchive ?: {},
        onDelete = onDelete ?: {},
        modifier = modifier,
        onRetry = onRefresh,
        titulo = titulo,
        onHelp = onHelp ?: {},
        onOpenTemplates = onOpenTemplates,
    )
}

@Composable
fun RutinaEditorScreen(
    nombre: String,
    descripcion: String,
    onNombreChange: (String) -> Unit,
    onDescripcionChange: (String) -> Unit,
    onSave: (List<Int>, String?, List<Actividad>) -> Unit,
    sending: Boolean,
    message: String?,
    rutina: Rutina? = null,
    pictograms: List<Pictogram>? = emptyList(),
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = {},
    onDirtyChange: ((Boolean) -> Unit)? = { },
) {
    // A null pictograms list becomes an empty list through orEmpty(). A null onBack or
    // onDirtyChange becomes a no-op, so the editor screen always gets callable handlers.
    RoutineEditorScreen(
        nombre = nombre,
        descripcion = descripcion,
        onNombreChange = onNombreChange,
        onDescripcionChange = onDescripcionChange,
        onSave = onSave,
        sending = sending,
        message = message,
        rutina = rutina,
        pictograms = pictograms.orEmpty(),
        modifier = modifier,
        onBack = onBack ?: {},
        onDirtyChange = onDirtyChange ?: {},
    )
}

/**
 * rutinaId defaults to rutina.id. An explicit null also falls back to rutina.id below, so the key
 * given to the execution screen comes from the routine unless a different id is passed.
 */
@Composable
fun EjecucionScreen(
    rutina: Rutina,
    paso: Int,
    confirmados: Set<Int>,
    activo: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    finalizada: Boolean = false,
    onFinish: (() -> Unit)? = {},
    onSkip: (() -> Unit)? = {},
    onExit: (() -> Unit)? = {},
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    onContacts: (() -> Unit)? = null,
    message: String? = null,
    rutinaId: String? = rutina.id,
    buscarAyuda: (suspend (String) -> StepHelpContent)? = { StepHelpContent.fromInstruction(it) },
) {
    // activo is inverted into paused, so activo = false shows the run as paused. A null
    // buscarAyuda falls back to the same StepHelpContent.fromInstruction lookup used as the
    // default. onSkip and onContacts are handed on with their nulls kept.
    RoutineExecutionScreen(
        rutina = rutina,
        pasoActual = paso,
        confirmados = confirmados,
        finalizada = finalizada,
        onPrevious = onPrevious,
        onNext = onNext,
        paused = !activo,
        onFinish = onFinish ?: {},
        onExit = onExit ?: {},
        modifier = modifier,
        busy = busy,
        onContacts = onContacts,
        message = message,
        routineKey = rutinaId ?: rutina.id,
        fetchStepHelp = buscarAyuda ?: { StepHelpContent.fromInstruction(it) },
        onSkip = onSkip,
    )
}

@Composable
fun PlantillasScreen(
    plantillas: List<Rutina>,
    soloPublicas: Boolean,
    onStart: (Rutina) -> Unit,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = {},
    onAction: (() -> Unit)? = null,
) {
    // soloPublicas is forwarded as modoPrueba. A null onBack becomes a no-op, while onAction stays
    // nullable.
    RoutineTemplatesScreen(
        plantillas = plantillas,
        modoPrueba = soloPublicas,
        onStart = onStart,
        modifier = modifier,
        onBack = onBack ?: {},
        onAction = onAction,
    )
}
