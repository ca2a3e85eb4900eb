package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable
import com.lorrovo.frontend.core.design.HelpiMessage

/**
 * Shows text unchanged through a single HelpiMessage.
 */
internal class ExecutionHistoryMessageItem(
    private val text: String,
) {
    @Composable
    operator fun invoke() {
        HelpiMessage(text)
    }
}
