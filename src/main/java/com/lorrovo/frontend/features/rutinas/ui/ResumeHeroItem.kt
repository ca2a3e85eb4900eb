package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorrovo.frontend.features.rutinas.domain.model.EjecucionSnapshot

internal data class ResumeHeroItem(
    private val pendingExecution: EjecucionSnapshot,
    private val onResume: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The label follows the pausada flag, and the button always resumes the same pending
        // execution through onResume.
        RoutineHero(
            rutina = pendingExecution.rutina,
            label = if (pendingExecution.pausada) "EN PAUSA" else "EN CURSO",
            actionText = "Retomar mi rutina",
            onAction = onResume,
        )
    }
}
