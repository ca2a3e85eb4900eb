/*
 * Holds what previewUpdate returns and confirmUpdate later receives for one routine.
 */
package com.lorrovo.rutinas.domain.repository

data class RoutineNotificationUpdatePreview(
    val configIds: List<String>,
    val routineName: String,
    val scheduledDays: List<Int>,
    val scheduledLocalTime: String,
)
