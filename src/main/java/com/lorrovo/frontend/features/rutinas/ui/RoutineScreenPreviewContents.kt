package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * The preview contents that the Surface pieces of RoutineScreenPreviews wrap: emptyHome is the empty
 * home, the others hand on to the piece that holds that preview's content.
 */
internal object RoutinePreviewContents {

    val emptyHome: @Composable () -> Unit = {
        RoutineHomeScreen(rutinas = emptyList(), mensaje = null, onOpen = {}, onCreate = {}, isLoading = false)
    }
    val detail: @Composable () -> Unit = { DetailPreviewContent() }
    val editor: @Composable () -> Unit = { EditorPreviewContent() }
    val editorSaving: @Composable () -> Unit = { EditorSavingPreviewContent() }
    val done: @Composable () -> Unit = { DonePreviewContent() }
    val templates: @Composable () -> Unit = { TemplatesPreviewContent() }
}

/**
 * Wraps the shared content RoutinePreviewContents.emptyHome in a Material 3
 * Surface, so it draws on the theme's surface colours.
 */
internal object EmptyHomePreviewSurface {

    @Composable
    operator fun invoke() {
        Surface(
            content = RoutinePreviewContents.emptyHome
        )
    }
}

/**
 * Renders the shared content RoutinePreviewContents.detail inside a Material
 * 3 Surface, which supplies themed background and content colours.
 */
internal object DetailPreviewSurface {

    @Composable
    operator fun invoke() {
        Surface(
            content = RoutinePreviewContents.detail
        )
    }
}

/**
 * Renders the shared content RoutinePreviewContents.editor inside a Material
 * 3 Surface, giving it themed background and content colours.
 */
internal object EditorPreviewSurface {

    @Composable
    operator fun invoke() {
        Surface(
            content = RoutinePreviewContents.editor
        )
    }
}

/**
 * Renders the shared content RoutinePreviewContents.editorSaving inside a
 * Material 3 Surface, which supplies themed background and content colours.
 */
internal object EditorSavingPreviewSurface {

    @Composable
    operator fun invoke() {
        Surface(
            content = RoutinePreviewContents.editorSaving
        )
    }
}

/**
 * Wraps the shared content RoutinePreviewContents.done in a Material 3
 * Surface, so it draws on the theme's surface colours.
 */
internal object DonePreviewSurface {

    @Composable
    operator fun invoke() {
        Surface(
            content = RoutinePreviewContents.done
        )
    }
}

/**
 * Renders the shared content RoutinePreviewContents.templates inside a
 * Material 3 Surface, giving it themed background and content colours.
 */
internal object TemplatesPreviewSurface {

    @Composable
    operator fun invoke() {
        Surface(
            content = RoutinePreviewContents.templates
        )
    }
}

/**
 * Shows previewRoutine's detail screen with start and editing allowed, while the back and share
 * actions do nothing.
 */
internal object DetailPreviewContent {

    @Composable
    operator fun invoke() {
        RoutineDetailScreen(
            routine = previewRoutine,
            showStart = true,
            showActions = true,
            onStart = {},
            onBack = {},
            onShare = {}
        )
    }
}

/**
 * Shows the routine editor for previewRoutine at rest: no save in progress, no error, and
 * callbacks that ignore input.
 */
internal object EditorPreviewContent {

    @Composable
    operator fun invoke() {
        RoutineEditorScreen(
            nombre = previewRoutine.nombre,
            // orEmpty turns a null descripcion into an empty string before it is passed to the editor.
            descripcion = previewRoutine.descripcion.orEmpty(),
            onNombreChange = {},
            onDescripcionChange = {},
            onSave = { _, _, _ -> },
            sending = false,
            message = null,
            rutina = previewRoutine
        )
    }
}

/**
 * Shows the routine editor for previewRoutine while a save is in progress, with an empty
 * description and "Guardando…" passed as message.
 */
internal object EditorSavingPreviewContent {

    @Composable
    operator fun invoke() {
        // Every callback is a no-op, so edits never change the name or description on screen.
        RoutineEditorScreen(
            nombre = previewRoutine.nombre,
            descripcion = "",
            onNombreChange = {},
            onDescripcionChange = {},
            onSave = { _, _, _ -> },
            sending = true,
            message = "Guardando…",
            rutina = previewRoutine
        )
    }
}

/**
 * Shows the completion screen using previewRoutine's name, with a back action that does nothing.
 */
internal object DonePreviewContent {

    @Composable
    operator fun invoke() {
        RoutineDoneScreen(
            name = previewRoutine.nombre,
            onExit = {}
        )
    }
}

/**
 * Shows the templates screen outside test mode, holding a one-item list containing previewRoutine.
 */
internal object TemplatesPreviewContent {

    @Composable
    operator fun invoke() {
        RoutineTemplatesScreen(
            plantillas = listOf(previewRoutine),
            modoPrueba = false,
            onStart = {},
            onBack = {}
        )
    }
}
