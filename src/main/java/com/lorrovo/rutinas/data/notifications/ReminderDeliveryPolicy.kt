/*
 * Decides whether an alarm firing now should show a reminder and which lead time, in minutes
 * before the occurrence, it announces.
 */
package com.lorrovo.rutinas.data.notifications

import java.time.Duration
import java.time.Instant

object ReminderDeliveryPolicy {
    const val NORMAL_TOLERANCE_SECONDS = 60L
    const val RESTRICTED_TOLERANCE_SECONDS = 15 * 60L

    fun deliveryOffset(
        requested: Int,
        scheduled: Set<Int>,
        shown: Set<Int>,
        occurrence: Instant,
        now: Instant,
        restricted: Boolean,
    ): Int? {
        if (requested !in scheduled || !now.isBefore(occurrence)) return null

        val scheduledTime = occurrence.minusSeconds(requested * 60L)
        val tolerance = if (restricted) RESTRICTED_TOLERANCE_SECONDS else NORMAL_TOLERANCE_SECONDS
        // The alarm counts only within 60 s of its scheduled time, or 15 min when restricted.
        if (now.isBefore(scheduledTime) || !now.isBefore(scheduledTime.plusSeconds(tolerance))) return null

        // Los anuncios elegibles son los que ya habrían vencido hasta ahora.
        val eligibility = scheduled.filter { now >= occurrence.minusSeconds(it * 60L) }
        // Picks the smallest offset already due; e.g. scheduled {30,10,5}, occurrence 09:00, now
        // 08:52 gives 10, or null if 10 was shown.
        return eligibility.minOrNull()?.takeIf { it !in shown }
    }

    /**
     * Rounds up with a minimum of 1: 61 s gives 2, and 0 s gives 1.
     */
    fun remainingMinutes(occurrence: Instant, now: Instant): Long =
        ((Duration.between(now, occurrence).toMillis() + 59_999L) / 60_000L).coerceAtLeast(1)
}
