/*
 * Shows one step of a running routine: its pictogram, progress and pause state, with buttons to
 * move on, go back, pause, skip, get help or leave, and a done screen once the routine is finished. A
 * TextToSpeech engine is created for the current context and shut down on disposal. Once it is
 * ready, the screen tries to switch it to a local Spanish voice, and whether that works decides if
 * automatic and manual reading can run at all. The caller owns the step index, the pause and
 * finish state and the busy flag, and learns of each action through callbacks. The screen itself
 * keeps only the dialog flags, the voice state and the last step read automatically.
 */
package com.lorrovo.frontend.features.rutinas.ui

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiConfirmation
import com.lorrovo.frontend.core.design.HelpiMessage
import com.lorrovo.frontend.core.design.LocalAutoReadSteps
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.frontend.core.design.LocalLowStimulus
import com.lorrovo.frontend.features.rutinas.domain.StepHelpContent
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.frontend.features.rutinas.domain.model.pasosOrdenados
import com.lorrovo.rutinas.presentation.rutinas.SaltearPasoConfirmationScreen
import java.util.Locale

@Composable
fun RoutineExecutionScreen(
    rutina: Rutina,
    pasoActual: Int,
    confirmados: Set<Int>,
    finalizada: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    paused: Boolean = false,
    onPause: () -> Unit = {},
    onFinish: () -> Unit = {},
    onExit: () -> Unit = {},
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    onContacts: (() -> Unit)? = null,
    message: String? = null,
    routineKey: String = rutina.id,
    fetchStepHelp: suspend (String) -> StepHelpContent = { StepHelpContent.fromInstruction(it) },
    onSkip: (() -> Unit)? = null,
) {
    val palette = LocalHelpiPalette.current
    // A null step means pasoActual is outside the ordered list, for example index 3 in a routine
    // of 3 steps or any index in an empty one; the screen then shows the "no step available"
    // message instead of the step content.
    val pasos = rutina.pasosOrdenados()
    val paso = pasos.getOrNull(pasoActual)
    val context = LocalContext.current
    val voiceReady = remember { mutableStateOf(false) }
    val localVoiceAvailable = remember { mutableStateOf(false) }
    val voiceError = remember { mutableStateOf<String?>(null) }
    // A new engine is created only when the context changes. Its init callback runs asynchronously
    // and sets voiceReady only when the engine reports SUCCESS.
    val tts = remember(context) {
        TextToSpeech(context) { voiceReady.value = it == TextToSpeech.SUCCESS }
    }
    // Keyed on the engine, so a replaced or removed engine is stopped and shut down before
    // anything else can use it.
    DisposableEffect(tts) {
        onDispose {
            tts.stop()
            tts.shutdown()
        }
    }
    // When the engine becomes ready, this picks the first Spanish voice that does not need the
    // network. Local voice counts as available only if such a voice exists and setVoice accepts
    // it; a null voice list leaves it false.
    LaunchedEffect(voiceReady.value) {
        if (!voiceReady.value) return@LaunchedEffect
        val preferredVoice = tts.voices
            ?.firstOrNull { voice -> voice.locale.language == "es" && !voice.isNetworkConnectionRequired }
        localVoiceAvailable.value = preferredVoice != null && tts.setVoice(preferredVoice) == TextToSpeech.SUCCESS
    }

    val autoRead = LocalAutoReadSteps.current
    val lowStimulus = LocalLowStimulus.current
    // The help dialog closes whenever the routine, the step or the pause/finish state changes.
    val showHelp = remember(routineKey, rutina, paso, pasoActual, paused, finalizada) { mutableStateOf(false) }
    // Id of the last step read aloud automatically, so each step is only read once.
    val lastReadStep = rememberSaveable(routineKey) { mutableStateOf<String?>(null) }
    // This lets the effect read the current auto-read setting even though the same setting is also
    // one of its keys.
    val latestAutoRead = rememberUpdatedState(autoRead)
    // A change to any key restarts the effect, and every restart first stops speech, so changing
    // step, pausing or opening help cuts off reading. After pausing and resuming on step "a", the
    // effect runs again, but lastReadStep is already "a", so the step is not read twice.
    LaunchedEffect(
        routineKey,
        paso,
        localVoiceAvailable.value,
        autoRead,
        lowStimulus,
        paused,
        finalizada,
        showHelp.value,
    ) {
        tts.stop()
        if (paso != null &&
            localVoiceAvailable.value &&
            latestAutoRead.value &&
            !lowStimulus &&
            !showHelp.value &&
            !finalizada &&
            !paused &&
            lastReadStep.value != paso.id
        ) {
            // The id is stored before speaking, so a failed speak is not retried automatically.
            lastReadStep.value = paso.id
            tts.speak(paso.nombre, TextToSpeech.QUEUE_FLUSH, null, paso.id)
        }
    }

    val showExitConfirmation = remember { mutableStateOf(false) }
    val showSkipConfirmation = remember { mutableStateOf(false) }

    // The early return also skips the help dialog and the exit confirmation below, so neither can
    // appear over the done screen.
    if (finalizada) {
        RoutineDoneScreen(
            name = rutina.nombre,
            onExit = onFinish,
        )
        return
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The back control only raises the exit confirmation and never calls onExit directly.
        HelpiBack(
            label = rutina.nombre,
            onClick = { showExitConfirmation.value = true },
            enabled = !busy,
        )
        message?.let { text -> HelpiMessage(text = text) }

        if (paso == null) {
            HelpiMessage(text = "Esta rutina no tiene un paso disponible.")
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = rutina.nombre.uppercase(Locale.ROOT),
                    modifier = Modifier.weight(1f),
                    color = palette.supportingText,
                    style = MaterialTheme.typography.bodySmall,
                )
                // pasoActual is zero-based, so index 0 of 4 steps shows "Paso 1 de 4".
                Text(
                    text = "Paso ${pasoActual + 1} de ${pasos.size}",
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            // Progress counts the steps before the current one: index 2 of 4 gives 0.5, and the
            // first step shows an empty bar. pasos is not empty here because paso is non-null.
            LinearProgressIndicator(
                progress = { (pasoActual.toFloat() / pasos.size.toFloat()).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
                color = palette.link,
            )

            Surface(
                shape = RoundedCornerShape(26.dp),
                color = palette.surface,
            ) {
                RoutinePictogram(
                    pictogramKey = paso.pictogramaRef,
                    name = paso.nombre,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(208.dp)
                        .padding(16.dp),
                )
            }

            Text(
                text = if (paused) "UN MOMENTO PARA VOS" else "AHORA",
                color = palette.supportingText,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                text = if (paused) "Podés tomarte una pausa." else paso.nombre,
                style = MaterialTheme.typography.headlineMedium,
            )
            if (paused) {
                Text(
                    text = "Tu rutina te espera en este mismo paso.",
                    color = palette.supportingText,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // Manual reading ignores the auto-read and low-stimulus settings. Failures are
            // reported through voiceError and shown just below.
            OutlinedButton(
                onClick = { speak(paso, tts, localVoiceAvailable, voiceError) },
                modifier = Modifier.heightIn(min = 48.dp),
                shape = RoundedCornerShape(12.dp),
            ) { Text("Escuchar paso") }
            voiceError.value?.let { HelpiMessage(text = it) }

            // onNext serves both to advance and to finish. On the last index the label reads
            // "Finalizar rutina", and while busy the saving label takes priority.
            HelpiButton(
                onClick = onNext,
                modifier = Modifier.fillMaxWidth(),
                enabled = !paused && !busy,
            ) {
                Text(
                    when {
                        busy -> "Guardando…"
                        pasoActual == pasos.lastIndex -> "Finalizar rutina"
                        else -> "Ya lo hice"
                    },
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Going back is disabled on the first step, while paused and while busy.
                TextButton(
                    onClick = onPrevious,
                    enabled = pasoActual > 0 && !paused && !busy,
                    modifier = Modifier.weight(1f),
                ) { Text("Anterior") }
                // The pause button stays enabled while paused because it also resumes the routine.
                TextButton(
                    onClick = onPause,
                    enabled = !busy,
                    modifier = Modifier.weight(1f),
                ) { Text(if (paused) "Retomar" else "Pausar") }
                // Speech is stopped at once here, and the showHelp key change then restarts the
                // auto-read effect, which skips reading while help is shown.
                TextButton(
                    onClick = {
                        tts.stop()
                        showHelp.value = true
                    },
                    modifier = Modifier.weight(1f),
                ) { Text("Ayuda") }
            }
            // Skipping is confirmed first; the manager refuses it where the routine does not allow it.
            if (onSkip != null) {
                TextButton(
                    onClick = { showSkipConfirmation.value = true },
                    enabled = !paused && !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Omitir paso") }
            }
        }
    }

    if (showHelp.value) {
        // The key gives the dialog a fresh instance whenever the routine, the step or the pause
        // state changes, which drops any content it had loaded.
        key(routineKey, rutina, paso, pasoActual, paused) {
            RoutineStepHelpDialog(
                instruction = paso?.nombre.orEmpty(),
                selectHelp = fetchStepHelp,
                canSpeak = localVoiceAvailable.value,
                onSpeak = { tts.speak(it, TextToSpeech.QUEUE_FLUSH, null, "step-help") },
                onStop = { tts.stop() },
                onDismiss = { showHelp.value = false },
                onContacts = onContacts,
            )
        }
    }
    if (showSkipConfirmation.value && onSkip != null) {
        SaltearPasoConfirmationScreen(
            onConfirm = {
                showSkipConfirmation.value = false
                onSkip()
            },
            onCancel = { showSkipConfirmation.value = false },
        )
    }
    if (showExitConfirmation.value) {
        // The flag is cleared before onExit runs, so the dialog is gone even if the caller keeps
        // this screen shown.
        HelpiConfirmation(
            title = "¿Salir de la rutina?",
            message = "La sesión registrada conserva el progreso disponible. La sesión invitada se limpia al salir.",
            confirmLabel = "Salir",
            onConfirm = {
                showExitConfirmation.value = false
                onExit()
            },
            onDismiss = { showExitConfirmation.value = false },
            enabled = !busy,
        )
    }
}

/**
 * Reads the step name with QUEUE_FLUSH, using the step id as the utterance id. When there is no
 * local voice or no step, it skips speaking and sets a message saying the text can still be read;
 * an ERROR result from speak sets a different message, and a successful read clears it.
 */
private fun speak(
    paso: Paso?,
    tts: TextToSpeech,
    localVoiceAvailable: MutableState<Boolean>,
    voiceError: MutableState<String?>,
) {
    if (localVoiceAvailable.value && paso != null) {
        voiceError.value = if (tts.speak(paso.nombre, TextToSpeech.QUEUE_FLUSH, null, paso.id) == TextToSpeech.ERROR) {
            "No pudimos leer el paso. El texto sigue disponible."
        } else null
    } else {
        voiceError.value = "La voz local no está disponible. Podés seguir leyendo el paso."
    }
}
