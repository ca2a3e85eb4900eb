package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram

/** Separa el estado inicial (sin datos disponibles) de una búsqueda o filtro sin resultados. */
@Composable
internal fun LazyGridItemScope.PictogramBrowserEmptyMessage(
    pictograms: List<Pictogram>
) {
    // pictograms is the full list, not the filtered one. Empty means nothing was loaded; otherwise
    // the search or category filtered everything out.
    HelpiMessage(
        if (pictograms.isEmpty()) {
            "No hay pictogramas disponibles."
        } else {
            "No encontramos pictogramas. Probá otra búsqueda o categoría."
        }
    )
}
