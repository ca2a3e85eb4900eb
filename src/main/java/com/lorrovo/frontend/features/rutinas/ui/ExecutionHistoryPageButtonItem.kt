package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class ExecutionHistoryPageButtonItem(
    private val page: MutableIntState,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Each tap advances page by one. It is disabled while loading, so taps during a load can't
        // move page further.
        TextButton(
            onClick = { page.intValue += 1 },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading.value,
        ) {
            Text("Ver más")
        }
    }
}
