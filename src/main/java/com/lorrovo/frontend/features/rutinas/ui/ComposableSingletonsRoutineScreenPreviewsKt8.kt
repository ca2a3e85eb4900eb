/*
 * Renders the shared content ComposableSingletonsRoutineScreenPreviewsKt.lambda15 inside a
 * Material 3 Surface, giving it themed background and content colours.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt8 {

    @Composable
    operator fun invoke() {
        Surface(
            content = ComposableSingletonsRoutineScreenPreviewsKt.lambda15
        )
    }
}
