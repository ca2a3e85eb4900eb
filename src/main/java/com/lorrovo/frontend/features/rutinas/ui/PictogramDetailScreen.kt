/*
 * Shows one pictogram on a scrolling screen with its category, image, name and short description,
 * and reads its spoken text aloud on request. A TextToSpeech engine is created for each pictogram
 * id and released through a DisposableEffect when that id or the context changes or the screen
 * leaves composition. The engine's init callback sets a ready flag that the Escuchar handler
 * checks before choosing a voice. When no usable voice is found, the handler stores a message that
 * is shown under the button instead of speaking. An optional retry callback adds a Reintentar
 * button at the end.
 */
package com.lorrovo.frontend.features.rutinas.ui

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramVisual
import com.lorrovo.frontend.features.rutinas.data.pictograms.shortDescription
import com.lorrovo.frontend.features.rutinas.data.pictograms.spokenText

@Composable
fun PictogramDetailScreen(
    pictogram: Pictogram,
    onBack: () -> Unit,
    onRetry: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    var ready by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // Keying on pictogram.id builds a fresh engine when a different pictogram is shown. The
    // callback sets ready only on SUCCESS, so a failed init leaves it false.
    val speech = remember(context, pictogram.id) {
        TextToSpeech(context) { ready = it == TextToSpeech.SUCCESS }
    }
    // Keyed on the engine, so a replaced instance is stopped and shut down, not only the last one
    // when the screen is left.
    DisposableEffect(speech) {
        onDispose {
            speech.stop()
            speech.shutdown()
        }
    }
    // The lambda reads ready and message through their state delegates when it is clicked, so it
    // sees an init result that arrives later without being rebuilt.
    val speak: () -> Unit = remember(speech, pictogram) {
        {
            // Only an installed Spanish voice that works without network is used
            val voice = if (ready) {
                // voices can be null, and the safe call turns that into no voice. Matching on
                // language alone accepts any Spanish region variant.
                speech.voices?.firstOrNull { it.locale.language == "es" && !it.isNetworkConnectionRequired }
            } else {
                null
            }
            if (voice == null) {
                message = "La voz local no está disponible. La palabra sigue visible."
            } else {
                speech.voice = voice
                message = null
                // QUEUE_FLUSH cuts off any utterance still playing, so repeated taps restart the
                // word instead of queuing it. The pictogram id serves as the utterance id.
                speech.speak(pictogram.spokenText, TextToSpeech.QUEUE_FLUSH, null, pictogram.id)
            }
        }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(22.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        HelpiBack("Pictogramas", onBack)
        Text(pictogram.categoria.uppercase(), color = LocalHelpiPalette.current.supportingText, style = MaterialTheme.typography.labelMedium)
        Surface(shape = RoundedCornerShape(26.dp), color = LocalHelpiPalette.current.surface) {
            PictogramVisual(pictogram, pictogram.nombre, Modifier.fillMaxWidth().height(260.dp).padding(24.dp)) {
                HelpiMessage("${pictogram.nombre}: imagen no disponible")
            }
        }
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(pictogram.nombre, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineLarge)
            Text(pictogram.shortDescription, color = LocalHelpiPalette.current.supportingText, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        }
        OutlinedButton(onClick = speak, Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), content = { Text("Escuchar") })
        message?.let { HelpiMessage(it) }
        onRetry?.let { HelpiButton(it, Modifier.fillMaxWidth(), content = { Text("Reintentar") }) }
    }
}
