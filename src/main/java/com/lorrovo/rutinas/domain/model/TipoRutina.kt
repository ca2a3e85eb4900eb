/*
 * Routine kinds, PERSONALIZADA or COPIA_PLANTILLA; exhaustive when expressions over them need each
 * value.
 */
package com.lorrovo.rutinas.domain.model

enum class TipoRutina { PERSONALIZADA, COPIA_PLANTILLA }
