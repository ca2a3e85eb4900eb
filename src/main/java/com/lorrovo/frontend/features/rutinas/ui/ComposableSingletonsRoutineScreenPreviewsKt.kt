/*
 * The preview contents that the Surface pieces of RoutineScreenPreviews wrap: lambda5 is the empty
 * home, the others hand on to the piece that holds that preview's content.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsRoutineScreenPreviewsKt {

    val lambda5: @Composable () -> Unit = {
        RoutineHomeScreen(rutinas = emptyList(), mensaje = null, onOpen = {}, onCreate = {}, isLoading = false)
    }
    val lambda7: @Composable () -> Unit = { ComposableSingletonsRoutineScreenPreviewsKt14() }
    val lambda9: @Composable () -> Unit = { ComposableSingletonsRoutineScreenPreviewsKt16() }
    val lambda11: @Composable () -> Unit = { ComposableSingletonsRoutineScreenPreviewsKt3() }
    val lambda13: @Composable () -> Unit = { ComposableSingletonsRoutineScreenPreviewsKt5() }
    val lambda15: @Composable () -> Unit = { ComposableSingletonsRoutineScreenPreviewsKt7() }
}
