package com.lorrovo.rutinas.domain.repository

import com.lorrovo.rutinas.domain.model.Rutina

interface RoutineNotificationConfigRepository {
    /** Null when saving the routine changes no notification config. */
    suspend fun previewUpdate(routine: Rutina): RoutineNotificationUpdatePreview?
    suspend fun confirmUpdate(preview: RoutineNotificationUpdatePreview, routine: Rutina, accepted: Boolean)
}
