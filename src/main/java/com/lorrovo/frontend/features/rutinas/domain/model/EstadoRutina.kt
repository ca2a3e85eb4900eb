/*
 * Lists the three states a routine can be in.
 */
package com.lorrovo.frontend.features.rutinas.domain.model

enum class EstadoRutina { ACTIVA, INACTIVA, ARCHIVADA }
