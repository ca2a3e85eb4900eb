/*
 * Pairs a routine with its next occurrence and derives reminders from it.
 */
package com.lorrovo.rutinas.data.notifications

import java.time.Instant

data class NextRoutinePlan(
    val routine: RoutineSchedule,
    val occurrence: Instant,
) {
    /**
     * Keys are minutes before the occurrence. For example, occurrence 10:00 and now 09:53 keep
     * only 5 and 1.
     */
    fun reminders(now: Instant): Map<Int, Instant> = listOf(10, 5, 1)
        .associateWith { occurrence.minusSeconds(it * 60L) }
        .filterValues { it.isAfter(now) }
}
