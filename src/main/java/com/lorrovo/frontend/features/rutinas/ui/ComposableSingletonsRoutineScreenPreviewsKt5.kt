/*
 * Shows the completion screen using previewRoutine's name, with a back action that does nothing.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt5 {

    @Composable
    operator fun invoke() {
        RoutineDoneScreen(
            name = previewRoutine.nombre,
            onExit = {}
        )
    }
}
