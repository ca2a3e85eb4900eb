/*
 * Converts routine start times between four-digit editable input and the persisted "HH:mm" form.
 * validateRoutineTime checks the digits, zero-pads them to four and range-checks the hour and
 * minute; persisted values are checked by stripping the colon and validating again.
 */
package com.lorrovo.frontend.features.rutinas.domain.model

fun acceptsRoutineTimeInput(input: String): Boolean =
    input.length <= 4 && input.all { it in '0'..'9' }

fun validateRoutineTime(input: String): RoutineTimeValidation {
    // Empty input means no time and carries no error.
    if (input.isEmpty()) return RoutineTimeValidation(value = null)
    if (!acceptsRoutineTimeInput(input) || input.length !in 3..4) {
        return RoutineTimeValidation(value = null, error = "Ingresá 3 o 4 números")
    }
    // For example, "930" pads to "0930", giving 09:30.
    val padded = input.padStart(4, '0')
    val hour = padded.take(2).toInt()
    val minute = padded.takeLast(2).toInt()
    if (hour > 23 || minute > 59) {
        return RoutineTimeValidation(
            value = null,
            error = "Ingresá una hora válida entre 00:00 y 23:59",
        )
    }
    return RoutineTimeValidation(value = "${padded.take(2)}:${padded.takeLast(2)}")
}

fun isPersistedRoutineTimeValid(value: String?): Boolean {
    if (value == null) return true
    if (value.length != 5 || value[2] != ':') return false
    val validation = validateRoutineTime(value.removeRange(2, 3))
    // The round trip must reproduce the input exactly, so "24:00" fails.
    return validation.error == null && validation.value == value
}

fun editableRoutineTime(value: String?): String = when {
    value == null -> ""
    isPersistedRoutineTimeValid(value) -> value.removeRange(2, 3)
    else -> value
}
