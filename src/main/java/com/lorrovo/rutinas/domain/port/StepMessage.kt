/*
 * Message that StepMessageProvider returns for a step, holding its main text.
 */
package com.lorrovo.rutinas.domain.port

data class StepMessage(val mensajePrincipal: String)
