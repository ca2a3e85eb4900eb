/*
 * Builds step help by asking LocalStepMessages for the message matching the routine state and step
 * name, then making StepHelpContent from that message's main text.
 */
package com.lorrovo.rutinas.data.port

import com.lorrovo.frontend.features.rutinas.domain.StepHelpContent
import com.lorrovo.rutinas.domain.port.EstadoRutinaMensaje
import com.lorrovo.rutinas.domain.port.StepMessage
import com.lorrovo.rutinas.domain.port.StepMessageContext

import javax.inject.Inject

class LocalStepHelp @Inject constructor(
    private val local: LocalStepMessages,
) {
    suspend fun select(stepName: String?, state: EstadoRutinaMensaje?): StepHelpContent {
        val message = forStep(stepName, state)
        return StepHelpContent.fromInstruction(message?.mensajePrincipal)
    }

    suspend fun forStep(stepName: String?, state: EstadoRutinaMensaje?): StepMessage? {
        // Null, empty or whitespace-only names return null without a lookup, so select then hands
        // a null instruction to fromInstruction.
        val currentStep = stepName?.takeIf { it.isNotBlank() } ?: return null
        return local.messageFor(StepMessageContext(state, currentStep))
    }
}
