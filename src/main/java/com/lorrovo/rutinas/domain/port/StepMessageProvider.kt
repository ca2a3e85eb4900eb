package com.lorrovo.rutinas.domain.port

interface StepMessageProvider {
    /** Null when there is no message for this step and state. */
    suspend fun messageFor(context: StepMessageContext): StepMessage?
}
