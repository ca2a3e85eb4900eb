/*
 * Shows previewRoutine's detail screen with start and editing allowed, while the back and share
 * actions do nothing.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt14 {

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
