/*
 * Result of validating a routine time: a formatted value or an error message.
 */
package com.lorrovo.frontend.features.rutinas.domain.model

data class RoutineTimeValidation(
    val value: String? = null,
    val error: String? = null,
)
