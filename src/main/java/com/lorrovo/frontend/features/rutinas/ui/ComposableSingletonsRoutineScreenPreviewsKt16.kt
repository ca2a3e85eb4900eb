/*
 * Shows the routine editor for previewRoutine at rest: no save in progress, no error, and
 * callbacks that ignore input.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt16 {

    @Composable
    operator fun invoke() {
        val nombre = previewRoutine.nombre
        // orEmpty turns a null descripcion into an empty string before it is passed to the editor.
        val descripcion = previewRoutine.descripcion.orEmpty()
        RoutineEditorScreen(
            nombre = nombre,
            descripcion = descripcion,
            onNombreChange = {},
            onDescripcionChange = {},
            onSave = { _, _, _ -> },
            sending = false,
            message = null,
            rutina = previewRoutine
        )
    }
}
