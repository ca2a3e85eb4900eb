/*
 * Offers reset actions for a lazy-grid cell: an optional button that removes a pictogram, and a
 * button that clears the shared search query and category state.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * This is an extension on LazyGridItemScope, so it can only be called from inside a lazy grid
 * item.
 */
@Composable
internal fun LazyGridItemScope.PictogramFilterItem(
    onRemove: (() -> Unit)?,
    query: MutableState<String>,
    category: MutableState<String>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When onRemove is null, only the clear button is shown.
        if (onRemove != null) {
            TextButton(onClick = onRemove, modifier = Modifier.fillMaxWidth()) {
                Text("Quitar pictograma")
            }
        }
        // Writing to both MutableStates recomposes whatever reads them: the query becomes empty
        // and the category becomes "Todas".
        TextButton(
            onClick = {
                query.value = ""
                category.value = "Todas"
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Limpiar")
        }
    }
}
