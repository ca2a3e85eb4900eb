package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.lorrovo.frontend.core.design.HelpiTheme
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

/**
 * Activity and step orders start at 0 within each list, so the previews show a routine with more
 * than one activity and step.
 */
private val previewRoutine = Rutina(
    id = "preview", userId = "preview", tipo = "PERSONALIZADA",
    nombre = "Prepararme para salir", descripcion = "Revisar lo necesario antes de salir",
    diasSemana = listOf(1, 2, 3, 4, 5),
    actividades = listOf(
        Actividad("a", "Prepararme", 0, pasos = listOf(
            Paso("s1", "Buscar mi mochila", 0),
            Paso("s2", "Revisar mis cosas", 1),
        )),
        Actividad("b", "Salir", 1, pasos = listOf(Paso("s3", "Cerrar la puerta", 0))),
    ),
)

@Preview(name = "Home", locale = "es")
@Composable
private fun HomeDarkPreview() = HelpiTheme {
    // The twelve empty lambdas are positional, so adding, removing or reordering a callback in
    // RoutineHomeScreen breaks this call until the count matches again.
    RoutineHomeScreen(HomeUiState(activas = listOf(previewRoutine)), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
}

@Preview(name = "Home light", locale = "es")
@Composable
private fun HomeLightPreview() = HelpiTheme(darkTheme = false) {
    RoutineHomeScreen(HomeUiState(activas = listOf(previewRoutine)), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
}

/**
 * The font scale is set both on the preview and on the theme, so this empty state renders at 1.2
 * together with high contrast.
 */
@Preview(name = "Home vacio", locale = "es", fontScale = 1.2f)
@Composable
private fun HomeEmptyPreview() = HelpiTheme(highContrast = true, fontScale = 1.2f) {
    RoutineHomeScreen(HomeUiState(), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
}

@Preview(name = "Detalle", locale = "es")
@Composable
private fun DetailPreview() = HelpiTheme {
    RoutineDetailScreen(DetailUiState(routine = previewRoutine, connectedToCompanion = true), onBack = {}, onEdit = {}, onStart = {}, onSchedule = {}, onShareToCompanion = {}, onDelete = {})
}

@Preview(name = "Editor", locale = "es")
@Composable
private fun EditorPreview() = HelpiTheme(darkTheme = false) {
    RoutineEditorScreen(EditorUiState(nombre = "Prepararme para salir", diasSemana = setOf(1, 2, 3)), {}, {}, {}, {}, {}, {}, {}, {}, {})
}

@Preview(name = "Editor guardando", locale = "es")
@Composable
private fun EditorSavingPreview() = HelpiTheme(highContrast = true) {
    RoutineEditorScreen(EditorUiState(nombre = "Rutina", isSaving = true), {}, {}, {}, {}, {}, {}, {}, {}, {})
}

@Preview(name = "Reproductor listo", locale = "es")
@Composable
private fun DonePreview() = HelpiTheme {
    // The player takes the routine separately from its state, so Done still has a routine to show.
    RoutinePlayerScreen(PlayerUiState(phase = RoutinePlayerPhase.Done), previewRoutine, onToggleTask = {}, onClose = {})
}

@Preview(name = "Plantillas", locale = "es")
@Composable
private fun TemplatesPreview() = HelpiTheme(darkTheme = false) {
    RoutineTemplatesScreen(TemplatesUiState(), {}, {}, {}, {}, {})
}
