/*
 * Draws one pictogram as a centered vertical card: its image at 100dp, its name, and a short
 * description in the palette's supporting-text color, with the children spaced 8dp apart.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.lorrovo.frontend.core.design.HelpiPalette
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramVisual
import com.lorrovo.frontend.features.rutinas.data.pictograms.shortDescription

@Composable
private fun PictogramCard(pictogram: Pictogram, palette: HelpiPalette) {
    // Padding is applied before heightIn, so the 140dp minimum covers only the content area and
    // the card is at least 160dp tall with its padding. When the content is shorter than that,
    // CenterVertically keeps the group in the middle.
    Column(
        modifier = Modifier
            .padding(10.dp)
            .heightIn(min = 140.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        PictogramVisual(
            pictogram,
            pictogram.nombre,
            Modifier.size(100.dp)
        ) {
            // Shown while the pictogram image is not available
            CircularProgressIndicator()
        }
        Text(
            text = pictogram.nombre,
            style = MaterialTheme.typography.labelLarge,
            textAlign = TextAlign.Center
        )
        // The description is capped at three lines, so a long description cannot stretch the card
        // indefinitely.
        Text(
            text = pictogram.shortDescription,
            style = MaterialTheme.typography.bodySmall,
            color = palette.supportingText,
            textAlign = TextAlign.Center,
            maxLines = 3
        )
    }
}
