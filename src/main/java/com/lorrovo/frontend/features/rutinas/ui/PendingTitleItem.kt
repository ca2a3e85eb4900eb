package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot

/**
 * A pending execution, when present, switches the heading to a continue prompt; null means the
 * normal daily title.
 */
internal data class PendingTitleItem(
    private val pendingExecution: EjecucionSnapshot?,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            if (pendingExecution != null) {
                "Continuá a tu ritmo"
            } else {
                "Tu rutina para hoy"
            },
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
