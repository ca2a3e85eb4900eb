/*
 * Holds a routine's id, revision, day set and time of day.
 */
package com.lorrovo.rutinas.data.notifications

import java.time.LocalTime

data class RoutineSchedule(
    val id: String,
    val revision: Long,
    val days: Set<Int>,
    val time: LocalTime
)
