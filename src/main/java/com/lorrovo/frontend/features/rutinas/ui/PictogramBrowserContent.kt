/*
 * Renders a searchable pictogram picker as a grid of cards. The public composable keeps the search
 * text and chosen category in saveable state, builds the category list and the filtered list from
 * the catalog, and hands both, with the callbacks, to a private grid composable inside a
 * BoxWithConstraints. The grid shows a full-width header, an empty-result message when nothing
 * matches, one card per visible pictogram keyed by id, and a full-width footer. The header and
 * footer receive the same MutableState objects, so writing to them changes the remember keys above
 * and the list is filtered again.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.lorrovo.frontend.R
import com.lorrovo.frontend.core.design.HelpiPalette
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.frontend.core.design.helpiFocus
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramSearch
import com.lorrovo.frontend.features.rutinas.data.pictograms.shortDescription

/**
 * Grilla para elegir el pictograma de un paso: búsqueda y categoría filtran el catálogo; onClear,
 * cuando no es null, quita el pictograma elegido.
 */
@Composable
fun PictogramBrowser(
    catalogo: List<Pictogram>,
    onSelect: (Pictogram) -> Unit,
    onClose: () -> Unit,
    selectedPictogramId: String?,
    onClear: (() -> Unit)?,
) {
    // Starts empty and is saved with rememberSaveable, so the typed query survives configuration
    // changes.
    val queryState = rememberSaveable { mutableStateOf("") }
    // "Todas" is the value that turns the category filter off. The filter below compares against
    // this exact string.
    val categoryState = rememberSaveable { mutableStateOf("Todas") }
    // Recomputed only when the catalog changes. For categories Rutina, Comida, Rutina it yields
    // Comida, Rutina: duplicates are removed and the names are in natural String order.
    val categories = remember(catalogo) { catalogo.map { it.categoria }.distinct().sorted() }
    // The keys hold the current query and category values, so any change to either state filters
    // again. A pictogram stays only if both tests pass. With category "Comida" and query "pan",
    // only Comida items that PictogramSearch.matches accepts remain.
    val visible = remember(catalogo, queryState.value, categoryState.value) {
        catalogo.filter { pictogram ->
            (categoryState.value == "Todas" || pictogram.categoria == categoryState.value) &&
                PictogramSearch.matches(pictogram, queryState.value)
        }
    }
    // BoxWithConstraints supplies the scope the private extension needs to read maxWidth when it
    // picks the column count.
    BoxWithConstraints {
        // This caller always passes null for message and onCreate. It hands over both the filtered
        // list and the full catalog.
        PictogramBrowserContent(
            palette = LocalHelpiPalette.current,
            queryState = queryState,
            categories = categories,
            categoryState = categoryState,
            visible = visible,
            pictograms = catalogo,
            selectedPictogramId = selectedPictogramId,
            message = null,
            onBack = onClose,
            onChoose = onSelect,
            onRemove = onClear,
            onCreate = null,
        )
    }
}

/**
 * Declared as an extension of BoxWithConstraintsScope, so it can only be called from inside a
 * BoxWithConstraints, where maxWidth is available.
 */
@Composable
private fun BoxWithConstraintsScope.PictogramBrowserContent(
    palette: HelpiPalette,
    queryState: MutableState<String>,
    categories: List<String>,
    categoryState: MutableState<String>,
    visible: List<Pictogram>,
    pictograms: List<Pictogram>,
    selectedPictogramId: String?,
    message: String?,
    onBack: () -> Unit,
    onChoose: (Pictogram) -> Unit,
    onRemove: (() -> Unit)?,
    onCreate: (() -> Unit)?,
) {
    // Single column on narrow screens or with a large font scale
    val columns = when {
        // The branches are checked in order, so this one wins. A 700.dp screen with font scale 2.0
        // gets 1 column, and exactly 320.dp at scale 1.0 gets 2.
        maxWidth < 320.dp || LocalDensity.current.fontScale > 1.6f -> 1
        // 600.dp and wider gives 3 columns.
        maxWidth >= 600.dp -> 3
        else -> 2
    }
    // GridCells.Fixed uses the computed count, so the cards share the width equally after the
    // 22.dp padding and 10.dp gaps.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        contentPadding = PaddingValues(22.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // maxLineSpan makes the header fill a whole row whatever the column count.
        item(span = { GridItemSpan(maxLineSpan) }) {
            // The count shown is the filtered visible.size, not pictograms.size.
            PictogramBrowserBody(
                onBack = onBack,
                message = message,
                onCreate = onCreate,
                palette = palette,
                query = queryState,
                categories = categories,
                category = categoryState,
                visible = visible,
            )
        }
        // The header and footer still render when nothing matches. The full list tells an empty
        // catalog from a query or category that leaves none.
        if (visible.isEmpty()) {
            // Spans the full row and is added only when the filtered list is empty. It receives
            // the unfiltered catalog.
            item(span = { GridItemSpan(maxLineSpan) }) {
                PictogramBrowserEmptyMessage(pictograms)
            }
        }
        // Lazy grid keys must be unique, so two catalog entries that share an id would break this
        // list. Stable keys let a card keep its state when filtering reorders the items.
        items(
            items = visible,
            key = pictogramIdGetter,
        ) { pictogram ->
            val selected = pictogram.id == selectedPictogramId
            // A tap only reports the pictogram through onChoose. The highlight changes only after
            // the caller passes a new selectedPictogramId. A null selectedPictogramId highlights
            // no card.
            Surface(
                onClick = { onChoose(pictogram) },
                modifier = Modifier
                    .fillMaxWidth()
                    .helpiFocus(RoundedCornerShape(19.dp))
                    .semantics {
                        // Marks the whole card as a button for accessibility services, since the
                        // card itself handles the click.
                        role = Role.Button
                        // Gives each card its own spoken label built from the pictogram's name.
                        contentDescription = "Seleccionar ${pictogram.nombre}"
                        // The spoken state follows the same selected flag that sets the card
                        // color.
                        stateDescription = if (selected) {
                            "Seleccionado"
                        } else {
                            "No seleccionado"
                        }
                    }
                    .semantics(properties = PictogramSelectedSemantics(pictogram, selectedPictogramId)),
                shape = RoundedCornerShape(19.dp),
                color = if (selected) palette.surface else palette.elevated,
                border = BorderStroke(1.dp, palette.controlOutline),
            ) {
                // Stacks the fixed-height image above the text block.
                Column {
                    // Coil draws error when loading fails, so a card never shows a blank slot. A
                    // personal image is read from its file, a catalog one from the assets. The
                    // fixed 118.dp height keeps rows aligned whatever the image's aspect ratio.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(pictogram.personalImage ?: "file:///android_asset/${pictogram.assetPath}")
                            .crossfade(true)
                            .build(),
                        contentDescription = pictogram.shortDescription,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(118.dp)
                            .background(palette.surface)
                            .padding(12.dp),
                        contentScale = ContentScale.Fit,
                        error = painterResource(R.drawable.bg_helpi_pictogram_placeholder),
                    )
                    // The Box fills the card width so the padded text column lines up across
                    // cards.
                    Box(modifier = Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(7.dp),
                        ) {
                            // The name is shown as given, with no truncation, so long names make
                            // the card taller.
                            Text(pictogram.nombre, style = MaterialTheme.typography.labelLarge)
                            // A 999.dp radius is clamped to half the chip's height, which gives a
                            // pill shape at any text size.
                            Surface(
                                shape = RoundedCornerShape(999.dp),
                                color = palette.surface.copy(alpha = 0.72f),
                            ) {
                                // Shows the raw category string, the same value the category
                                // filter compares against.
                                Text(
                                    pictogram.categoria,
                                    modifier = Modifier.padding(
                                        horizontal = 8.dp,
                                        vertical = 5.dp,
                                    ),
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            // The muted secondaryInk color keeps the description visually below
                            // the name.
                            Text(
                                pictogram.shortDescription,
                                style = MaterialTheme.typography.bodySmall,
                                color = palette.secondaryInk,
                            )
                        }
                    }
                }
            }
        }
        // The footer spans the full row and is always added last, even when nothing matches. It
        // receives onRemove, which may be null, and the same query and category states that drive
        // the filter.
        item(span = { GridItemSpan(maxLineSpan) }) {
            PictogramFilterItem(
                onRemove = onRemove,
                query = queryState,
                category = categoryState,
            )
        }
    }
}
