/*
 * Builds a pictogram library screen that shows either a searchable, category-filtered grid or the
 * detail view of one chosen pictogram. BibliotecaPictogramasScreen keeps the chosen id in saved
 * state. PictogramBrowser reports a tap through onChoose, which sets that id, and the detail view
 * shows while the id matches an entry in the current list. The browser owns its query and category
 * state, derives the category chips from the list and filters the list through
 * PictogramSearch.matches. It then lays the matches out as PictogramTile cells, or shows
 * EmptyState when nothing matches.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.lorrovo.frontend.R
import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiChip
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramSearch
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramVisual

/**
 * Biblioteca de pictogramas: muestra el buscador o, si se ha elegido uno,
 * el detalle del pictograma. La acción del buscador crea un pictograma propio (onNew) o, sin
 * dueño, lleva a la cuenta (onOpenAccount).
 */
@Composable
fun BibliotecaPictogramasScreen(
    pictograms: List<Pictogram>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    initialQuery: String? = null,
    onOpenAccount: (() -> Unit)? = null,
    pictogramErrorMessage: String? = null,
    onNew: (() -> Unit)? = null,
) {
    // Saved across configuration changes. A null value means the browser is shown; setting it to a
    // pictogram id switches to the detail view.
    var verDetalleId by rememberSaveable { mutableStateOf<String?>(null) }
    // Looked up again on every recomposition. If the chosen pictogram is no longer in the list,
    // detalle becomes null and the browser comes back, even though the id stays stored.
    val detalle = pictograms.firstOrNull { it.id == verDetalleId }
    if (detalle != null) {
        // Registered only while the detail view is visible, so system back clears the selection
        // and returns to the browser. While the browser is shown, back is left to whatever handler
        // sits outside this screen.
        BackHandler { verDetalleId = null }
        PictogramDetailScreen(
            pictogram = detalle,
            onBack = { verDetalleId = null }
        )
    } else {
        Column(modifier) {
            // The error message appears only above the browser. The detail view does not show it.
            pictogramErrorMessage?.let { HelpiMessage(it, Modifier.padding(16.dp)) }
            // weight(1f) gives the browser the height left below the optional message. onAction
            // takes onNew first and falls back to onOpenAccount only when onNew is null. No onBack
            // is passed, so the browser header has no back arrow here.
            PictogramBrowser(
                pictograms = pictograms,
                onChoose = { verDetalleId = it.id },
                modifier = Modifier.weight(1f),
                onAction = onNew ?: onOpenAccount,
                onDismiss = onDismiss,
                initialQuery = initialQuery
            )
        }
    }
}

/**
 * Searchable grid of pictograms with category chips. It reports a chosen pictogram through
 * onChoose and leaves navigation to the caller. The optional header callbacks decide which buttons
 * appear.
 */
@Composable
fun PictogramBrowser(
    pictograms: List<Pictogram>,
    onChoose: (Pictogram) -> Unit,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    title: String? = null,
    onAction: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    initialQuery: String? = null
) {
    // Starts empty. A non-blank initialQuery is copied in later by the LaunchedEffect below, not
    // here.
    var query by rememberSaveable { mutableStateOf("") }
    // The literal "Todas" is the no-filter sentinel. It is compared in the filter and among the
    // chips, but the user only sees it through the biblioteca_todas string resource.
    var categoria by rememberSaveable { mutableStateOf("Todas") }
    val categorias = remember(pictograms) {
        // The sentinel always comes first, then each category once in String natural order.
        // Example: Comida, Aseo, Comida gives Todas, Aseo, Comida.
        listOf("Todas") + pictograms.map { it.categoria }.distinct().sorted()
    }
    // Recomputed only when the list, query or category changes. A pictogram is kept only if it
    // passes both the category check and PictogramSearch.matches.
    val resultados = remember(pictograms, query, categoria) {
        pictograms.filter { pictogram ->
            (categoria == "Todas" || pictogram.categoria == categoria) &&
                PictogramSearch.matches(pictogram, query)
        }
    }

    val palette = LocalHelpiPalette.current
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Decided by the available width, not the device orientation. At 600dp or more, grid cells
        // grow from 96dp to 128dp minimum and icons from 48dp to 58dp.
        val landscape = maxWidth >= 600.dp
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxSize().statusBarsPadding()
        ) {
            // Header propio
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .background(palette.surface)
                    .padding(horizontal = 8.dp)
            ) {
                if (onBack != null) HelpiBack("Atrás", onBack)
                Text(
                    text = title ?: stringResource(R.string.biblioteca_titulo),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = palette.ink,
                    modifier = Modifier.padding(start = 6.dp).weight(1f)
                )
                // Shows the size of the whole list, not the number of filtered results.
                Text(
                    text = "${pictograms.size}",
                    style = MaterialTheme.typography.labelMedium,
                    color = palette.inkMuted,
                    modifier = Modifier.padding(end = 8.dp)
                )
                // Shown only when an action callback exists. In BibliotecaPictogramasScreen this
                // is onNew or onOpenAccount.
                if (onAction != null) {
                    IconButton(onClick = onAction) {
                        Icon(Icons.Filled.Add, contentDescription = "Crear pictograma")
                    }
                }
                if (onDismiss != null) {
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
            }

            // The description switches between action mode and selection mode based only on
            // whether onAction was given.
            Text(
                text = if (onAction != null) {
                    stringResource(R.string.biblioteca_modo_acciones_descripcion)
                } else {
                    stringResource(R.string.biblioteca_modo_seleccion_descripcion)
                },
                style = MaterialTheme.typography.labelMedium,
                color = palette.inkMuted,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )

            // Buscador
            val queryFocus = remember { FocusRequester() }
            // Resolved here because stringResource is composable and cannot be called inside the
            // semantics lambda below.
            val searchLabel = stringResource(R.string.biblioteca_search_label)
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                singleLine = true,
                placeholder = { Text(stringResource(R.string.biblioteca_search_label)) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = if (query.isNotEmpty()) {
                    {
                        // The clear button exists only while the query is non-empty. Clearing it
                        // shows every pictogram in the selected category again.
                        IconButton(onClick = { query = "" }) {
                            Icon(Icons.Filled.Close, contentDescription = null)
                        }
                    }
                } else null,
                modifier = Modifier
                    .semantics { contentDescription = searchLabel }
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .focusRequester(queryFocus)
            )
            // Runs on first composition and again whenever initialQuery changes. A null or blank
            // value leaves the current query untouched, but focus is requested every time. The
            // effect sits after the text field, so queryFocus is already attached.
            LaunchedEffect(initialQuery) {
                if (!initialQuery.isNullOrBlank()) query = initialQuery
                queryFocus.requestFocus()
            }

            // Categorias
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(horizontal = 16.dp)
            ) {
                // Tapping a chip replaces the selected category. Tapping the selected chip again
                // keeps it, so "Todas" is the only way back to an unfiltered list.
                items(count = categorias.size) { index ->
                    val item = categorias.get(index)
                    val selected = item == categoria
                    HelpiChip(
                        label = if (item == "Todas") {
                            stringResource(R.string.biblioteca_todas)
                        } else {
                            item
                        },
                        selected = selected,
                        onClick = { categoria = item }
                    )
                }
            }

            // Shown both when the list is empty and when the query and category filter out every
            // pictogram.
            if (resultados.isEmpty()) {
                EmptyState(
                    emoji = "🔎",
                    title = stringResource(R.string.biblioteca_sin_resultados_titulo),
                    desc = stringResource(R.string.biblioteca_sin_resultados_descripcion)
                )
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(if (landscape) 128.dp else 96.dp),
                    contentPadding = PaddingValues(
                        start = 16.dp, end = 16.dp, top = 6.dp, bottom = 24.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Keys by id so tiles keep their identity as the filter changes. Lazy grid
                    // keys must be unique, so ids in resultados must not repeat.
                    items(count = resultados.size, key = { resultados.get(it).id }) { index ->
                        val pictogram = resultados.get(index)
                        // The spoken label combines the name and category. A tap and a long press
                        // both call onChoose with the same pictogram.
                        PictogramTile(
                            label = stringResource(
                                R.string.biblioteca_pictograma_descripcion_content_description,
                                pictogram.nombre,
                                pictogram.categoria
                            ),
                            detail = stringResource(R.string.pictograma_detalle),
                            onClick = { onChoose(pictogram) },
                            onLongClick = { onChoose(pictogram) }
                        ) {
                            PictogramVisual(
                                pictogram = pictogram,
                                description = "",
                                modifier = Modifier.size(if (landscape) 58.dp else 48.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Centered message used when the filtered results are empty. It fills the width with 24dp padding.
 */
@Composable
private fun EmptyState(emoji: String, title: String, desc: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.fillMaxWidth().padding(24.dp)
    ) {
        Text(emoji, style = MaterialTheme.typography.headlineMedium)
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(desc, color = LocalHelpiPalette.current.inkMuted, textAlign = TextAlign.Center)
    }
}

/** Celda de la grilla: label es lo que se anuncia, detail la acción del toque. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PictogramTile(
    label: String,
    detail: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // Tile with a rounded card background whose whole area is clickable.
    val palette = LocalHelpiPalette.current
    // Modifier order matters: clip comes before background and click so the ripple follows the
    // rounded shape. Padding is applied last, so it sits inside the clickable area. onClickLabel
    // gives accessibility services the tap action text, and label replaces the content's own
    // description.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(palette.elevated)
            .combinedClickable(onClickLabel = detail, onClick = onClick, onLongClick = onLongClick)
            .semantics { contentDescription = label }
            .padding(8.dp)
    ) { content() }
}
