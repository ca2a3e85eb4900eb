/*
 * Input to StepMessageProvider.messageFor: a step name plus an optional routine state.
 */
package com.lorrovo.rutinas.domain.port

data class StepMessageContext(
    val state: EstadoRutinaMensaje?,
    val stepName: String,
)
