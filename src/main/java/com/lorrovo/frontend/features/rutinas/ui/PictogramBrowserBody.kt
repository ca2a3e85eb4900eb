/*
 * Builds the header that sits above a pictogram grid. It shows an optional back link and a title
 * chosen by whether onBack is given, then an optional message and an AI-create button, a search
 * field, category chips and a count line. It never filters on its own. It writes user input into
 * the shared query and category states and shows the size of the visible list it is given.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiChip
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.core.design.HelpiPalette
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.core.design.helpiFocus
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram

/** Contenido principal (cabecera, búsqueda y filtro) sobre la grilla de pictogramas. */
@Composable
internal fun LazyGridItemScope.PictogramBrowserBody(
    onBack: (() -> Unit)?,
    message: String?,
    onCreate: (() -> Unit)?,
    palette: HelpiPalette,
    query: MutableState<String>,
    categories: List<String>,
    category: MutableState<String>,
    visible: List<Pictogram>,
) {
    // spacedBy puts 20 dp only between children that are actually emitted, so leaving out the back
    // link, message or button leaves no empty gap.
    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        if (onBack != null) HelpiBack("Volver a la rutina", onBack)
        // The presence of onBack picks the wording. When it is null the texts are "Pictogramas"
        // and "IMÁGENES QUE ACOMPAÑAN". Otherwise they are "Elegí un pictograma" and "AGREGAR UN
        // PASO".
        HelpiScreenHeader(
            title = if (onBack == null) "Pictogramas" else "Elegí un pictograma",
            overline = if (onBack == null) "IMÁGENES QUE ACOMPAÑAN" else "AGREGAR UN PASO",
            subtitle = "Acciones y objetos de cada dia, representados con imagenes."
        )

        // Only a null message is skipped. An empty string still renders a message box.
        message?.let { text -> HelpiMessage(text) }
        // The button appears only when an onCreate callback is supplied.
        onCreate?.let {
            HelpiButton(onClick = it) {
                Text("Crear paso con IA")
            }
        }

        // The field is controlled by query, so each keystroke replaces query.value and every
        // reader of that state sees the new text.
        OutlinedTextField(
            value = query.value,
            onValueChange = { value -> query.value = value },
            modifier = Modifier
                .fillMaxWidth()
                .helpiFocus()
                .semantics { contentDescription = "Buscar pictograma" },
            placeholder = { Text("Buscar pictograma") },
            leadingIcon = {
                Icon(
                    Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            },
            trailingIcon = if (query.value.isNotEmpty()) {
                {
                    // The clear button exists only while the text is non-empty. Setting it to ""
                    // removes the button on the next recomposition.
                    IconButton(onClick = { query.value = "" }) {
                        Icon(
                            Icons.Filled.Clear,
                            contentDescription = "Limpiar búsqueda",
                            modifier = Modifier.size(20.dp)
                        )
                    }
                }
            } else {
                null
            },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = palette.elevated,
                unfocusedContainerColor = palette.elevated
            )
        )

        // horizontalScroll lets a long category list overflow sideways in one row instead of
        // wrapping.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
        ) {
            for (item in listOf("Todas") + categories) {
                HelpiChip(
                    label = if (item == "Todas") "Todos" else item,
                    selected = item == category.value,
                    onClick = { category.value = item }
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp)
        ) {
            // The polite live region lets screen readers announce the new count, such as "12
            // pictogramas", when the list changes.
            Text(
                text = "${visible.size} pictogramas",
                color = palette.supportingText,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite }
            )
            // This is fixed text and is shown whatever parameters are passed.
            Text(
                text = "Sin conexión",
                color = palette.supportingText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
