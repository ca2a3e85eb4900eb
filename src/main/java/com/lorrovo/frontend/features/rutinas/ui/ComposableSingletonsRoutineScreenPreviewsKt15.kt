/*
 * Renders the shared content ComposableSingletonsRoutineScreenPreviewsKt.lambda7 inside a Material
 * 3 Surface, which supplies themed background and content colours.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt15 {

    @Composable
    operator fun invoke() {
        Surface(
            content = ComposableSingletonsRoutineScreenPreviewsKt.lambda7
        )
    }
}
