/*
 * Connects the templates screen to navigation and to editor and detail state shared with the
 * caller. Starting a template clears the status, stores that template as the detailed routine and
 * opens the detail destination. The action callback exists only when the access policy allows
 * managing, and it resets every editor field before opening the editor.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorrovo.frontend.features.rutinas.domain.ExecutionAccessPolicy
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.ui.PlantillasScreen

internal class TemplatesRoute(
    private val access: ExecutionAccessPolicy,
    private val editorDirty: MutableState<Boolean>,
    private val editingRoutine: MutableState<Rutina?>,
    private val editorName: MutableState<String>,
    private val editorDescription: MutableState<String>,
    private val nav: NavHostController,
    private val templates: List<Rutina>,
    private val detailedRoutine: MutableState<Rutina?>,
    private val status: MutableState<String?>,
) {
    @Composable
    fun AnimatedContentScope.Route(entry: NavBackStackEntry) {
        PlantillasScreen(
            plantillas = templates,
            soloPublicas = access.canExecute(),
            onStart = remember(detailedRoutine, nav) { { template: Rutina -> status.value = null; detailedRoutine.value = template; nav.navigate("detalle"); Unit } },
            // Navigate to "rutinas" when it is not already on the back stack.
            onBack = remember(nav) { { if (!nav.popBackStack("rutinas", false)) nav.navigate("rutinas") { launchSingleTop = true } } },
            onAction = if (access.canManage()) remember(editorDirty, editingRoutine, editorName, editorDescription, nav) { {
                // Clearing the dirty flag, the routine and the text fields first makes the editor
                // open with an empty, unchanged form rather than values left from an earlier edit.
                editorDirty.value = false; editingRoutine.value = null; editorName.value = ""; editorDescription.value = ""; status.value = null
                nav.navigate("editor")
                Unit
            } } else null,
        )
    }
}
