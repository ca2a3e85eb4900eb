package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

internal data class FeaturedHeroItem(
    private val featured: Rutina,
    private val onOpen: (Rutina) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A start time produces a label like "<horaInicio> · PARA HOY"; a null horaInicio falls
        // back to plain "PARA HOY".
        RoutineHero(
            rutina = featured,
            label =
                featured.horaInicio?.let { "$it · PARA HOY" }
                    ?: "PARA HOY",
            actionText = "Conocer mi rutina",
            onAction = { onOpen(featured) },
        )
    }
}
