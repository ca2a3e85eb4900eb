/*
 * Sends a routine notification to an assisted user on demand and reports a
 * RoutineNotificationResult.
 */
package com.lorrovo.rutinas.domain.repository

interface RoutineNotificationSender {
    suspend fun sendManual(
        assistedUid: String,
        routineId: String,
        routineName: String,
        scheduledLocalTime: String,
    ): RoutineNotificationResult
}
