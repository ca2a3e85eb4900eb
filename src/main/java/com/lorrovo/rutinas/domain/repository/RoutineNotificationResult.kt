/*
 * Closed set of outcomes for a manual send; only Failed carries a message.
 */
package com.lorrovo.rutinas.domain.repository

sealed interface RoutineNotificationResult {
    data object Sent : RoutineNotificationResult
    data object NoEnabledDevices : RoutineNotificationResult
    data class Failed(val message: String) : RoutineNotificationResult
}
