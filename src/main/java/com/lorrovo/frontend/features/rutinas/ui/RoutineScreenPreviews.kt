/*
 * Declares a shared sample routine and Compose previews of the routine screens, each wrapped in
 * HelpiTheme with a different mix of darkTheme, highContrast and fontScale, all with the Spanish
 * locale. The two home previews call RoutineHomeScreen directly with the sample; the others
 * delegate to dedicated preview surface composables.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.lorrovo.frontend.core.design.HelpiTheme
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

/**
 * Being internal, this sample is visible to other files in the module; activities and steps are
 * given order values counting up from 0 within their parent list.
 */
internal val previewRoutine = Rutina(
    id = "preview", ownerUid = "preview", tipo = "PERSONALIZADA",
    nombre = "Prepararme para salir", descripcion = "Revisar lo necesario antes de salir",
    dias = listOf(1, 2, 3, 4, 5),
    actividades = listOf(
        Actividad("a", "Prepararme", 0, pasos = listOf(
            Paso("s1", "Buscar mi mochila", 0),
            Paso("s2", "Revisar mis cosas", 1),
        )),
        Actividad("b", "Salir", 1, pasos = listOf(Paso("s3", "Cerrar la puerta", 0))),
    ),
)

@Preview(name = "Home", locale = "es")
@Composable
private fun HomeDarkPreview() = HelpiTheme {
    // Every callback is an empty lambda, so interacting with the preview does nothing.
    RoutineHomeScreen(rutinas = listOf(previewRoutine), mensaje = null, onOpen = {}, onCreate = {}, isLoading = false)
}

@Preview(name = "Home light", locale = "es")
@Composable
private fun HomeLightPreview() = HelpiTheme(darkTheme = false) {
    RoutineHomeScreen(rutinas = listOf(previewRoutine), mensaje = null, onOpen = {}, onCreate = {}, isLoading = false)
}

/**
 * The same 1.2 font scale is passed to both the preview annotation and the theme, so both use the
 * same scale.
 */
@Preview(name = "Home vacio", locale = "es", fontScale = 1.2f)
@Composable
private fun HomeEmptyPreview() = HelpiTheme(highContrast = true, fontScale = 1.2f) {
    EmptyHomePreviewSurface()
}

@Preview(name = "Detalle", locale = "es")
@Composable
private fun DetailPreview() = HelpiTheme {
    DetailPreviewSurface()
}

@Preview(name = "Editor", locale = "es")
@Composable
private fun EditorPreview() = HelpiTheme(darkTheme = false) {
    EditorPreviewSurface()
}

@Preview(name = "Editor guardando", locale = "es")
@Composable
private fun EditorSavingPreview() = HelpiTheme(highContrast = true) {
    EditorSavingPreviewSurface()
}

@Preview(name = "Reproductor listo", locale = "es")
@Composable
private fun DonePreview() = HelpiTheme {
    DonePreviewSurface()
}

@Preview(name = "Plantillas", locale = "es")
@Composable
private fun TemplatesPreview() = HelpiTheme(darkTheme = false) {
    TemplatesPreviewSurface()
}
