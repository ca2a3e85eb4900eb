/*
 * Shows the templates screen outside test mode, holding a one-item list containing previewRoutine.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable
import kotlin.collections.listOf

internal object ComposableSingletonsRoutineScreenPreviewsKt7 {

    @Composable
    operator fun invoke() {
        val list = listOf(previewRoutine)
        RoutineTemplatesScreen(
            plantillas = list,
            modoPrueba = false,
            onStart = {},
            onBack = {}
        )
    }
}
