/*
 * Records one run of a routine over a snapshot of its ordered steps, with the current step index
 * and state.
 */
package com.lorrovo.rutinas.domain.model

import java.time.Instant

data class EjecucionRutina(
    val id: String,
    val rutinaId: String,
    val snapshot: RutinaSnapshot,
    val pasoActualIndex: Int = 0,
    val estado: EstadoEjecucion = EstadoEjecucion.EN_CURSO,
    val esInvitado: Boolean = false,
    val inicioReal: Instant = Instant.now(),
    val finReal: Instant? = null
) {
    val pasos get() = snapshot.pasosOrdenados()
    /**
     * Null once the index passes the last step.
     */
    val pasoActual get() = pasos.getOrNull(pasoActualIndex)
    val esUltimoPaso get() = pasoActualIndex == pasos.lastIndex
}
