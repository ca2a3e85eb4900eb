/*
 * Wraps the shared content ComposableSingletonsRoutineScreenPreviewsKt.lambda5 in a Material 3
 * Surface, so it draws on the theme's surface colours.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt13 {

    @Composable
    operator fun invoke() {
        Surface(
            content = ComposableSingletonsRoutineScreenPreviewsKt.lambda5
        )
    }
}
