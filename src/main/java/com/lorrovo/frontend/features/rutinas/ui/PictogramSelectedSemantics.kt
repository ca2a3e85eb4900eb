/*
 * Sets the selected semantics property for a pictogram: it is true only when the pictogram's id
 * equals selectedId, so a null selectedId leaves the pictogram unselected.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected

import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram

internal class PictogramSelectedSemantics(
    private val pictogram: Pictogram,
    private val selectedId: String?
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.selected = pictogram.id == selectedId
    }
}
