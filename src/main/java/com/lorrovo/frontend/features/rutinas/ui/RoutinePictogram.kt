package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramImage
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramVisual

val LocalRoutinePictograms = staticCompositionLocalOf<List<Pictogram>> { emptyList() }

@Composable
fun RoutinePictogram(
    pictogramKey: String?,
    name: String,
    modifier: Modifier = Modifier,
) {
    val catalog = LocalRoutinePictograms.current
    // The non-empty check keeps an empty key from matching pictograms that have no asset path.
    val pictogram = catalog.firstOrNull { item ->
        item.id == pictogramKey || (item.assetPath.isNotEmpty() && item.assetPath == pictogramKey)
    }
    when {
        pictogram != null -> PictogramVisual(
            pictogram = pictogram,
            description = pictogram.nombre,
            modifier = modifier,
            content = { Text(name.ifBlank { pictogram.nombre }, modifier = modifier) },
        )
        // This runs after the catalog lookup, so personal keys found in the catalog still render,
        // and the rest are not read as asset paths.
        pictogramKey?.startsWith("personal:") == true -> Text(
            "Pictograma personal no disponible en este dispositivo",
            modifier = modifier,
        )
        // Any other non-blank key is loaded as an asset path.
        !pictogramKey.isNullOrBlank() -> PictogramImage(
            assetPath = pictogramKey,
            description = name,
            modifier = modifier,
            content = { Text(name, modifier = modifier) },
        )
        else -> Text(name, modifier = modifier)
    }
}
