/*
 * Shows routine templates in one scrolling list. The first template becomes a hero card, and the
 * rest follow as rows. Tapping a card or row passes that Rutina to onStart, while onBack and the
 * optional onAction handle navigation.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiEmptyState
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.core.design.HelpiSectionTitle
import com.lorrovo.frontend.core.design.HelpiTheme
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

@Composable
fun RoutineTemplatesScreen(
    plantillas: List<Rutina>,
    modoPrueba: Boolean,
    onStart: (Rutina) -> Unit,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onAction: (() -> Unit)? = null
) {
    // The list composes its items lazily, with 22dp of outer padding and 22dp of space between
    // items.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(22.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp)
    ) {
        item {
            HelpiBack("Rutinas", onBack)
            HelpiScreenHeader("Ideas para tu día", "PLANTILLAS", "Elegí una rutina y probala.\nNo hace falta crear una cuenta.")
        }
        // firstOrNull returns null for an empty list, so no hero card is added in that case.
        val heroTemplate = plantillas.firstOrNull()
        if (heroTemplate != null) {
            item {
                RoutineHero(
                    heroTemplate,
                    "PARA EMPEZAR",
                    "Conocer esta rutina",
                    { onStart(heroTemplate) }
                )
            }
        }
        // The section title only shows when at least two templates exist, because the hero already
        // shows the first. For example, with a size of 1 there is a hero card, no title and no
        // rows.
        if (plantillas.size > 1) {
            item { HelpiSectionTitle("Otras plantillas") }
        }
        // Row keys come from id. The ids of the remaining templates must be unique, because
        // LazyColumn rejects duplicate keys.
        items(plantillas.drop(1), key = { it.id }) { plantilla ->
            RoutineListRow(plantilla, { onStart(plantilla) })
        }
        // An empty list shows the empty state instead of the hint about duplicating a template.
        if (plantillas.isEmpty()) {
            item { HelpiEmptyState("No hay plantillas disponibles.") }
        } else {
            item {
                Text(
                    "Podés duplicar una plantilla a Mis rutinas para personalizarla.",
                    fontSize = 12.sp,
                    color = HelpiTheme.muted
                )
            }
        }
        // The Continuar button is only added when a callback is given.
        if (onAction != null) {
            item { TextButton(onClick = onAction, Modifier.fillMaxWidth()) { Text("Continuar") } }
        }
    }
}
