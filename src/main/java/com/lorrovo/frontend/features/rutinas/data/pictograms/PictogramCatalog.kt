/*
 * Loads the bundled pictogram catalog from the app's assets and draws pictograms in Compose.
 * PictogramVisual chooses between asset loading in PictogramImage and private-file loading in
 * PrivatePictogramImage. Both decode off the main thread and show the caller's fallback content
 * until a bitmap is ready or when decoding fails. They wrap the image in a rounded PictogramFrame
 * whose background follows the theme. The spokenText and shortDescription extensions give the text
 * used for speech and descriptions.
 */
package com.lorrovo.frontend.features.rutinas.data.pictograms

import android.content.Context
import org.json.JSONArray
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiPictogramDark
import com.lorrovo.frontend.core.design.LocalDarkTheme
import com.lorrovo.frontend.core.design.LocalPictogramBackground
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PictogramCatalog(private val context: Context) {
    /**
     * Any failure, such as a missing asset, bad JSON or an entry without a required field, returns
     * an empty list, so one broken entry hides the whole catalog; a blank or "null" descripcion
     * becomes null.
     */
    fun load(): List<Pictogram> {
        return runCatching {
            val json = context.assets.open("pictogramas/catalog.json").bufferedReader().use { it.readText() }
            val array = JSONArray(json)
            List(array.length()) { index ->
                val item = array.getJSONObject(index)
                Pictogram(
                    id = item.getString("id"),
                    nombre = item.getString("nombre"),
                    categoria = item.getString("categoria"),
                    assetPath = item.getString("assetPath"),
                    descripcion = item.optString("descripcion").takeIf { it.isNotBlank() && it != "null" }
                )
            }
        }.getOrElse { emptyList() }
    }
}

/**
 * Falls back to the name only when textoVoz is null; blank voice text is still returned as it is.
 */
val Pictogram.spokenText: String
    get() = textoVoz ?: nombre

/**
 * Descripción breve de lo que representa la imagen de un pictograma.
 * Prioridad:
 *  1. `descripcion` si no está vacía.
 *  2. `textoVoz` si no está vacío y difiere del nombre.
 *  3. Descripciones por nombre conocido.
 *  4. "Actividad o elemento de {categoría}." (último recurso).
 */
val Pictogram.shortDescription: String
    get() {
        // 1. Descripción explícita
        descripcion?.takeIf { it.isNotBlank() }?.let { return it }

        // 2. textoVoz explícito e informativo
        textoVoz
            ?.takeIf { it.isNotBlank() && !it.equals(nombre, ignoreCase = true) }
            ?.let { return it }

        // 3. Sinónimos / descripciones por nombre conocido
        return when (nombre.lowercase()) {
            "vestirse" -> "Ponerse la ropa para la actividad del dia."
            "echar pasta de dientes" -> "Poner una pequena cantidad de pasta en el cepillo."
            "bañarse", "bañar" -> "Lavar el cuerpo con agua y jabon."
            "enjabonar las manos" -> "Frotar las manos con agua y jabon."
            "beber", "beber agua" -> "Tomar agua despacio."
            "desayunar" -> "Comer y beber algo al comenzar el dia."
            "lavar el pelo" -> "Limpiar el pelo con agua y champu."
            "cepillar los dientes" -> "Limpiar los dientes con cepillo y pasta."
            else -> "Actividad o elemento de ${categoria.lowercase()}."
        }
    }

/**
 * Loads the asset on the IO dispatcher, and produceState restarts when assetPath or context
 * changes; until a bitmap is decoded, or when the asset is missing or cannot be decoded, only
 * content is shown.
 */
@Composable
fun PictogramImage(
  assetPath: String,
  description: String,
  modifier: Modifier = Modifier,
  scale: ContentScale = ContentScale.Fit,
  content: @Composable () -> Unit = {}
) {
  val context = LocalContext.current
  val bitmap = produceState<android.graphics.Bitmap?>(initialValue = null, assetPath, context) {
    value = withContext(Dispatchers.IO) {
      runCatching { context.assets.open(assetPath).use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
  }.value
  if (bitmap != null) {
    val pictogramBackground = LocalPictogramBackground.current
    // On the dark pictogram background the image gets a white tint; on any other background tint
    // is null.
    val tint = if (pictogramBackground == HelpiPictogramDark) Color.White else null
    // Keyed on bitmap and tint, so a new painter is built only when one of them changes, not on
    // every recomposition.
    val painter = remember(bitmap, tint) { PictogramPainter(bitmap.asImageBitmap(), tint) }
    PictogramFrame(modifier) {
      Image(
        painter = painter,
        contentDescription = description,
        modifier = Modifier
          .fillMaxSize()
          .padding(8.dp),
        contentScale = scale
      )
    }
  } else {
    content()
  }
}

/** Renderiza la imagen de un pictograma, desde los assets o desde un archivo privado. */
@Composable
fun PictogramVisual(
  pictogram: Pictogram,
  description: String,
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit = {}
) {
  // Pictograms with a personal file load from private storage, and all others load from assets.
  val personal = pictogram.personalImage
  if (personal == null) {
    PictogramImage(pictogram.assetPath, description, modifier, content = content)
  } else {
    PrivatePictogramImage(personal, description, modifier, content = content)
  }
}

/**
 * key is one of the produceState keys, so callers can force a reload of the same path after the
 * file's contents change, such as a newly staged image; unlike asset images, no tint is applied.
 */
@Composable
fun PrivatePictogramImage(
  file: File,
  description: String,
  modifier: Modifier = Modifier,
  key: Int = 0,
  content: @Composable () -> Unit = {}
) {
  val bitmap = produceState<android.graphics.Bitmap?>(initialValue = null, file, key) {
    value = withContext(Dispatchers.IO) {
      // decodeFile gives null for a missing or unreadable file, and content is then shown instead.
      runCatching { BitmapFactory.decodeFile(file.path) }.getOrNull()
    }
  }.value
  if (bitmap == null) {
    content()
    return
  }
  PictogramFrame(modifier) {
    Image(
      bitmap = bitmap.asImageBitmap(),
      contentDescription = description,
      modifier = Modifier
        .fillMaxSize()
        .padding(8.dp),
      contentScale = ContentScale.Fit
    )
  }
}

/**
 * Clips to 16 dp rounded corners and makes the background transparent only when the dark theme is
 * on and the dark pictogram background is in use; any other case paints pictogramBackground.
 */
@Composable
private fun PictogramFrame(
  modifier: Modifier,
  content: @Composable () -> Unit
) {
  val pictogramBackground = LocalPictogramBackground.current
  val isDark = LocalDarkTheme.current

  val bgColor = if (isDark && pictogramBackground == HelpiPictogramDark) {
    // En tema oscuro, el fondo oscuro de pictogramas se vuelve transparente
    Color.Transparent
  } else {
    pictogramBackground
  }

  Box(
    modifier = modifier
      .clip(RoundedCornerShape(16.dp))
      .background(bgColor),
    contentAlignment = Alignment.Center
  ) { content() }
}
