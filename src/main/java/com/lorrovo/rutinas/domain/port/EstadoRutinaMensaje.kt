/*
 * Routine state passed to StepMessageProvider through StepMessageContext, where null is allowed.
 */
package com.lorrovo.rutinas.domain.port

enum class EstadoRutinaMensaje { INICIO, EN_PROGRESO, PAUSA, FINALIZACION }
