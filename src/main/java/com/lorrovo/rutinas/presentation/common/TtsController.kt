/*
 * Holds one app-wide text-to-speech engine that speaks only after an offline Spanish voice has
 * been selected. Engine start-up is asynchronous and sets both the private ready flag and the
 * observable availability. hablar and estaListo depend on that flag, and the narration-end flow
 * shares the same engine. liberar shuts the engine down for good.
 */
package com.lorrovo.rutinas.presentation.common

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class TtsController @Inject constructor(
    @ApplicationContext context: Context,
) {

    private val _disponible = MutableStateFlow(false)
    val disponible: StateFlow<Boolean> = _disponible.asStateFlow()

    private var listo = false

    private val tts: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        if (status == TextToSpeech.SUCCESS) {
            val espaniol: Voice? = tts.voices
                ?.firstOrNull { it.locale.language == "es" && !it.isNetworkConnectionRequired }
            // Ready only if a Spanish voice that needs no network exists and setVoice accepts it;
            // otherwise availability is published as false.
            listo = espaniol != null && tts.setVoice(espaniol) == TextToSpeech.SUCCESS
        }
        _disponible.value = listo
    }

    fun hablar(texto: String, utteranceId: String = texto.hashCode().toString()) {
        if (!listo) return
        // QUEUE_FLUSH cuts off whatever is playing or queued. The default id is the text's hash,
        // so identical texts share an id.
        tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
    }

    /**
     * Avisa cuándo un enunciado terminó de reproducirse.
     */
    fun observarFinDeNarracion(): Flow<String> = callbackFlow {
        // The engine keeps a single progress listener, so a newer collection replaces an earlier
        // one, and ending any collection clears it for all.
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) = Unit

            override fun onDone(utteranceId: String?) {
                utteranceId?.let { trySend(it) }
            }

            @Deprecated("Deprecated en la API de Android")
            override fun onError(utteranceId: String?) = Unit
        })
        awaitClose { tts.setOnUtteranceProgressListener(null) }
    }

    fun detener() {
        tts.stop()
    }

    fun estaListo(): Boolean = listo

    fun liberar() {
        listo = false
        _disponible.value = false
        tts.stop()
        tts.shutdown()
    }
}
