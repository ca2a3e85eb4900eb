/*
 * Shows a routine being run step by step in Compose. It reads all its state from the view model's
 * flows and sends the user's actions back to it. On entry it asks the view model to load the
 * routine by id, and it only renders an execution whose id and session match; until then it shows
 * a loading text. An effect reads the current step name aloud once per step when the settings and
 * voice allow it. The step controls are enabled by the execution state, and the help and skip
 * confirmation are composed after the main column.
 */
package com.lorrovo.rutinas.presentation.rutinas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.LocalAutoReadSteps
import com.lorrovo.frontend.core.design.LocalLowStimulus
import com.lorrovo.frontend.features.rutinas.ui.RoutineStepHelpDialog
import com.lorrovo.rutinas.domain.model.EstadoEjecucion

/**
 * rutinaId drives both the loading and the filter on the shown execution, while every button and
 * flow goes through the same viewModel instance.
 */
@Composable
fun EjecucionScreen(
    rutinaId: String,
    viewModel: EjecucionViewModel,
) {
    // Keyed on rutinaId, so cargar runs again only when a different routine id is passed, not on
    // every recomposition.
    LaunchedEffect(rutinaId) {
        viewModel.cargar(rutinaId)
    }

    val ejecucionAccesible by viewModel.ejecucion.collectAsState()
    val mensaje by viewModel.mensaje.collectAsState()
    val pictograma by viewModel.pictograma.collectAsState()
    var confirmandoSalteo by remember { mutableStateOf(false) }
    // Only show an execution that belongs to this routine and to the current session.
    val ejecucion = ejecucionAccesible?.takeIf { it.rutinaId == rutinaId && viewModel.ownsCurrentSession() }
    val voiceAvailable by viewModel.voiceAvailable.collectAsState()
    val autoReadSteps = LocalAutoReadSteps.current
    val lowStimulus = LocalLowStimulus.current
    val currentSessionKey = viewModel.sessionKey()
    // Keyed on the shown execution and the session key, so the help dialog closes whenever either
    // of them changes, for example when a step advances.
    var helpVisible by remember(ejecucion, currentSessionKey) { mutableStateOf(false) }
    // Saveable, so the last step read aloud survives configuration changes and the same step is
    // not read twice; keyed on the execution id, so a new execution starts with no step recorded.
    var lastAutoReadStepId by rememberSaveable(ejecucion?.id) { mutableStateOf<String?>(null) }

    // Runs when the screen leaves composition or the viewModel changes: the execution is suspended
    // with the reason "app_background" and any speech is cut off.
    DisposableEffect(viewModel) {
        onDispose {
            viewModel.suspendExecution("app_background")
            viewModel.stopSpeech()
        }
    }
    // Restarts whenever the execution or one of the voice settings changes, and stops speech first
    // even when nothing new will be read. helpVisible is read here but is not a key, so opening or
    // closing help does not restart the effect.
    LaunchedEffect(ejecucion, autoReadSteps, lowStimulus, voiceAvailable) {
        viewModel.stopSpeech()
        val step = ejecucion?.pasoActual
        // Example: if step "s2" was already read, lastAutoReadStepId equals "s2", so a
        // recomposition on the same step stays silent; moving to "s3" reads it.
        if (
            step != null &&
                ejecucion.estado == EstadoEjecucion.EN_CURSO &&
                autoReadSteps &&
                !lowStimulus &&
                !helpVisible &&
                voiceAvailable &&
                lastAutoReadStepId != step.id
        ) {
            lastAutoReadStepId = step.id
            viewModel.speak(step.nombre)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        if (ejecucion == null) {
            Text("Cargando rutina…")
        } else {
            Text(ejecucion.snapshot.nombre)
            // pasoActualIndex is zero-based, so an index of 0 with 5 steps shows "Paso 1 de 5".
            Text(
                "Paso ${ejecucion.pasoActualIndex + 1} de ${ejecucion.pasos.size}",
                modifier = Modifier.semantics {
                    contentDescription = "Progreso: paso ${ejecucion.pasoActualIndex + 1} de ${ejecucion.pasos.size}"
                },
            )
            // With no current step the name falls back to the finished text.
            Text(
                ejecucion.pasoActual?.nombre ?: "Rutina finalizada",
                modifier = Modifier.semantics { contentDescription = "Paso actual" },
            )
            if (pictograma != null) {
                Text("Pictograma: ${pictograma?.displayNameAccesible}")
            } else {
                Text(
                    "Pictograma no disponible",
                    modifier = Modifier.semantics { contentDescription = "Pictograma no disponible" },
                )
            }
            mensaje?.let { step ->
                Text(
                    step.mensajePrincipal,
                    modifier = Modifier.semantics { contentDescription = "Mensaje del paso" },
                )
            }
            // Every state other than PAUSADA and FINALIZADA, including EN_CURSO, is labelled "En
            // curso".
            val estado = when (ejecucion.estado) {
                EstadoEjecucion.PAUSADA -> "Pausada"
                EstadoEjecucion.FINALIZADA -> "Finalizada"
                else -> "En curso"
            }
            Text(
                estado,
                modifier = Modifier.semantics { contentDescription = "Estado de ejecución: $estado" },
            )
            // Help and read-aloud are offered only while the run is not finished; opening help
            // stops speech so it does not talk over the dialog.
            if (ejecucion.estado != EstadoEjecucion.FINALIZADA) {
                OutlinedButton(
                    onClick = {
                        viewModel.stopSpeech()
                        helpVisible = true
                    },
                ) { Text("Ver ayuda") }
                if (voiceAvailable) {
                    OutlinedButton(
                        onClick = { ejecucion.pasoActual?.let { viewModel.speak(it.nombre) } },
                    ) { Text("Leer en voz alta") }
                } else {
                    Text(
                        "La voz local no está disponible. Podés seguir leyendo el paso.",
                    )
                }
            }
            if (ejecucion.estado == EstadoEjecucion.FINALIZADA) {
                Text(
                    "Rutina finalizada",
                    modifier = Modifier.semantics { contentDescription = "Rutina finalizada" },
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Pause is enabled only while EN_CURSO and resume only while PAUSADA, so both are
                // disabled once finished.
                OutlinedButton(
                    onClick = viewModel::pausar,
                    enabled = ejecucion.estado == EstadoEjecucion.EN_CURSO,
                ) { Text("Pausar") }
                HelpiButton(
                    onClick = viewModel::reanudar,
                    enabled = ejecucion.estado == EstadoEjecucion.PAUSADA,
                ) { Text("Reanudar") }
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Disabled on the first step (index 0) as well as outside EN_CURSO.
                OutlinedButton(
                    onClick = viewModel::retroceder,
                    enabled = ejecucion.estado == EstadoEjecucion.EN_CURSO &&
                        ejecucion.pasoActualIndex > 0,
                ) { Text("Anterior") }
                // Enabled only if the routine snapshot allows skipping; when the view model asks
                // for confirmation, the flag opens the confirmation instead of calling omitir
                // directly.
                OutlinedButton(
                    onClick = {
                        if (viewModel.requiereConfirmacionDeSalteo()) confirmandoSalteo = true else viewModel.omitir()
                    },
                    enabled = ejecucion.estado == EstadoEjecucion.EN_CURSO &&
                        ejecucion.snapshot.salteoHabilitado,
                ) { Text("Omitir") }
                // The same avanzar action is labelled "Finalizar" on the last step.
                HelpiButton(
                    onClick = viewModel::avanzar,
                    enabled = ejecucion.estado == EstadoEjecucion.EN_CURSO,
                ) { Text(if (ejecucion.esUltimoPaso) "Finalizar" else "Siguiente") }
            }
        }
    }

    if (helpVisible) {
        // key rebuilds the dialog's internal state when the execution or the session key changes;
        // with no current step the instruction is an empty string.
        key(ejecucion, viewModel.sessionKey()) {
            RoutineStepHelpDialog(
                instruction = ejecucion?.pasoActual?.nombre.orEmpty(),
                selectHelp = viewModel::selectHelp,
                canSpeak = voiceAvailable,
                onSpeak = viewModel::speak,
                onStop = viewModel::stopSpeech,
                onDismiss = { helpVisible = false },
            )
        }
    }
    // Both answers clear the flag; only confirming then calls omitir.
    if (confirmandoSalteo) {
        SaltearPasoConfirmationScreen(
            onConfirm = {
                confirmandoSalteo = false
                viewModel.omitir()
            },
            onCancel = { confirmandoSalteo = false },
        )
    }
}
