/*
 * Shows the routine editor for previewRoutine while a save is in progress, with an empty
 * description and "Guardando…" passed as message.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt3 {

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
