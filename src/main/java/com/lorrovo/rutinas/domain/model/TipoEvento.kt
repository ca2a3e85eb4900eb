/*
 * Event kinds logged per execution; FinalizarEjecucionUseCase logs FINALIZACION.
 */
package com.lorrovo.rutinas.domain.model

enum class TipoEvento { AVANCE, FINALIZACION, OMISION, PAUSA, REANUDACION, RETROCESO }
