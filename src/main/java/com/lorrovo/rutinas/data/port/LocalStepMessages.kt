package com.lorrovo.rutinas.data.port

import com.lorrovo.rutinas.domain.port.EstadoRutinaMensaje
import com.lorrovo.rutinas.domain.port.StepMessage
import com.lorrovo.rutinas.domain.port.StepMessageContext
import com.lorrovo.rutinas.domain.port.StepMessageProvider
import javax.inject.Inject

/** Mensajes de paso armados en el dispositivo a partir del nombre del paso y el estado de la rutina. */
class LocalStepMessages @Inject constructor() : StepMessageProvider {
    override suspend fun messageFor(context: StepMessageContext): StepMessage? {
        val paso = context.stepName.trim().takeIf { it.isNotEmpty() } ?: return null
        return StepMessage(
            when (context.state) {
                EstadoRutinaMensaje.INICIO -> "Empezamos. Primer paso: $paso."
                EstadoRutinaMensaje.EN_PROGRESO, null -> "Ahora: $paso."
                EstadoRutinaMensaje.PAUSA -> "Rutina en pausa. Cuando quieras, seguimos con: $paso."
                EstadoRutinaMensaje.FINALIZACION -> "¡Terminaste la rutina!"
            }
        )
    }
}
