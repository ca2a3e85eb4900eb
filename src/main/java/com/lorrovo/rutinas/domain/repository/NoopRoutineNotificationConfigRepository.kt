/*
 * Implements RoutineNotificationConfigRepository with no effect: previewUpdate always returns
 * null, and confirmUpdate ignores the preview, the routine and the accepted flag.
 */
package com.lorrovo.rutinas.domain.repository

import com.lorrovo.rutinas.domain.model.Rutina

class NoopRoutineNotificationConfigRepository : RoutineNotificationConfigRepository {
    override suspend fun previewUpdate(routine: Rutina): RoutineNotificationUpdatePreview? = null
    override suspend fun confirmUpdate(
        preview: RoutineNotificationUpdatePreview,
        routine: Rutina,
        accepted: Boolean,
    ) = Unit
}
