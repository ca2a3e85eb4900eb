/*
 * Shows an alert dialog of help for one routine step, first with content built straight from the
 * instruction, then with whatever the suspend selectHelp lookup returns. The lookup runs in a
 * LaunchedEffect and writes into a remembered state that the dialog body reads. The speak and
 * contacts buttons read that same state or callbacks, and onStop fires when the dialog leaves
 * composition.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.R
import com.lorrovo.frontend.features.rutinas.domain.StepHelpContent
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

@Composable
fun RoutineStepHelpDialog(
    instruction: String,
    selectHelp: suspend (String) -> StepHelpContent,
    canSpeak: Boolean,
    onSpeak: (String) -> Unit,
    onStop: () -> Unit,
    onDismiss: () -> Unit,
    onContacts: (() -> Unit)? = null
) {
    // The remember has no key, so after a change of instruction the old content stays shown until
    // the relaunched effect writes a new result.
    val helpState = remember { mutableStateOf(StepHelpContent.fromInstruction(instruction)) }

    LaunchedEffect(instruction, selectHelp) {
        val result = try {
            selectHelp(instruction)
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            StepHelpContent.fromInstruction(instruction)
        }
        // If the effect was cancelled while the lookup ran, this throws, so a stale result is
        // never written.
        coroutineContext.ensureActive()
        helpState.value = result
    }

    // The key Unit never changes, so onStop runs once on disposal and not on recomposition.
    DisposableEffect(Unit) {
        onDispose(onStop)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.help_dialog_close)) }
        },
        title = { Text(stringResource(R.string.help_dialog_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                helpState.value.instruction?.let { Text(it) }
                Text(helpState.value.notice)
                if (canSpeak) {
                    // For instruction "A" and notice "B", the spoken text is "A\n\nB"; a null
                    // instruction leaves only "B".
                    TextButton(
                        onClick = {
                            onSpeak(
                                listOfNotNull(
                                    helpState.value.instruction,
                                    helpState.value.notice
                                ).joinToString("\n\n")
                            )
                        }
                    ) {
                        Text(stringResource(R.string.action_speak))
                    }
                }
                // With no onContacts, no button appears; otherwise the dialog is dismissed before
                // the callback runs.
                onContacts?.let {
                    TextButton(
                        onClick = {
                            onDismiss()
                            it()
                        }
                    ) {
                        Text(stringResource(R.string.action_browse_contacts))
                    }
                }
            }
        }
    )
}
