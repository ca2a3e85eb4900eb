/*
 * Picks the earliest future occurrence across all routines, checking today and the next seven days
 * in the given zone.
 */
package com.lorrovo.rutinas.data.notifications

import java.time.Instant
import java.time.ZoneId

object NextRoutinePlanner {
    fun next(routines: List<RoutineSchedule>, now: Instant, zone: ZoneId): NextRoutinePlan? {
        val today = now.atZone(zone).toLocalDate()
        return routines.flatMap { routine ->
            (0L..7L).mapNotNull { offset ->
                val date = today.plusDays(offset)
                // Days use DayOfWeek.value numbering, Monday 1 to Sunday 7.
                if (routine.days.contains(date.dayOfWeek.value)) {
                    // An overlap takes the earlier offset. Offset 7 covers a routine whose only
                    // slot today has passed.
                    val occurrence = date.atTime(routine.time).atZone(zone).withEarlierOffsetAtOverlap().toInstant()
                    if (occurrence.isAfter(now)) NextRoutinePlan(routine, occurrence) else null
                } else null
            }
        }.minWithOrNull(compareBy<NextRoutinePlan> { it.occurrence }.thenBy { it.routine.id })
    }
}
