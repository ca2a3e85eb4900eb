/*
 * Shows the templates screen in its loading state while it already holds a one-item list
 * containing previewRoutine.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable
import kotlin.collections.listOf

internal object ComposableSingletonsRoutineScreenPreviewsKt7 {

    @Composable
    operator fun invoke() {
        val list = listOf(previewRoutine)
        RoutineTemplatesScreen(
            templates = list,
            isLoading = true,
            onBack = {}
        )
    }
}
