package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiScreenHeader
import com.lorrovo.frontend.features.rutinas.data.ExecutionHistoryEntry

/**
 * Shares state holders with the caller. Reads selected and loading, and writes only selectedId,
 * page and refresh.
 */
internal class ExecutionHistoryHeaderItem(
    private val selected: ExecutionHistoryEntry?,
    private val selectedId: MutableState<String?>,
    private val onBack: () -> Unit,
    private val page: MutableIntState,
    private val refresh: MutableIntState,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        HelpiBack(
            label = if (selected != null) "Historial" else "Rutinas",
            onClick = {
                // Closes the selected entry first; only leaves the screen when nothing is selected
                if (selectedId.value != null) selectedId.value = null else onBack()
            },
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the header all the width the refresh button leaves, which keeps the
            // button at the end of the row.
            Box(modifier = Modifier.weight(1f)) {
                HelpiScreenHeader(
                    title = selected?.routine?.nombre ?: "Historial de rutinas",
                    subtitle = if (selected != null) {
                        // A blank or whitespace-only description falls back to the fixed summary
                        // text, so the subtitle is never empty.
                        selected.routine?.descripcion?.takeIf { it.isNotBlank() }
                            ?: "Resumen de esta rutina finalizada."
                    } else {
                        "Revisá las rutinas que se completaron."
                    },
                )
            }
            // Refresh resets to the first page and increments the counter, so each tap changes a
            // value even when page is already 0. It is disabled while loading.
            IconButton(
                onClick = {
                    page.intValue = 0
                    refresh.intValue += 1
                },
                enabled = !loading.value,
            ) {
                Icon(
                    imageVector =
                        Icons.Filled.Refresh,
                    contentDescription = "Actualizar historial",
                )
            }
        }
    }
}
