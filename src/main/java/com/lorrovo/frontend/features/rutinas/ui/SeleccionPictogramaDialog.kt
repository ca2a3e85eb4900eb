/*
 * Shows a full-screen pictogram picker for the caller's catalogue, reporting either a chosen id or
 * null to clear the current choice. Each pick or clear calls onSelect before onDismiss, so the
 * caller only updates its state.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram

@Composable
fun SeleccionPictogramaDialog(
    pictograms: List<Pictogram>,
    selectedPictogramId: String?,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // With the platform default width turned off, the Surface's fillMaxSize can span the whole
    // window instead of a narrow dialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // safeDrawingPadding keeps the browser clear of system bars and cutouts despite filling
        // the window.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding(),
            color = MaterialTheme.colorScheme.background
        ) {
            PictogramBrowser(
                catalogo = pictograms,
                onSelect = { pictograma ->
                    onSelect(pictograma.id)
                    onDismiss()
                },
                onClose = onDismiss,
                selectedPictogramId = selectedPictogramId,
                onClear = if (selectedPictogramId != null) {
                    {
                        onSelect(null)
                        onDismiss()
                    }
                } else {
                    // With no current selection PictogramBrowser gets no clear callback, since
                    // there is nothing to remove.
                    null
                }
            )
        }
    }
}
