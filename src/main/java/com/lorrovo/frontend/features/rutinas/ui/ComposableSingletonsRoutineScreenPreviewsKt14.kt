/*
 * Shows previewRoutine's detail screen with editing allowed and a save in progress, while the back
 * and assign actions do nothing.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt14 {

    @Composable
    operator fun invoke() {
        RoutineDetailScreen(
            routine = previewRoutine,
            canEdit = true,
            isSaving = true,
            onBack = {},
            onAssign = {}
        )
    }
}
