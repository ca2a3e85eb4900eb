/*
 * Implements NotificationSettingsRepository with no effect: settings emits one default
 * RemoteNotificationSettings and then completes, and refresh and every setter return Unit without
 * doing anything.
 */
package com.lorrovo.rutinas.domain.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class NoopNotificationSettingsRepository : NotificationSettingsRepository {
    override val settings: Flow<RemoteNotificationSettings> = flowOf(RemoteNotificationSettings())

    override suspend fun refresh() = Unit
    override suspend fun setEnabled(enabled: Boolean) = Unit
    override suspend fun setParentalLock(enabled: Boolean) = Unit
    override suspend fun registerCurrentDevice() = Unit
}
