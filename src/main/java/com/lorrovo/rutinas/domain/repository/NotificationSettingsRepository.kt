/*
 * Settings arrive as a Flow; the suspend calls refresh them, toggle flags and register this
 * device.
 */
package com.lorrovo.rutinas.domain.repository

import kotlinx.coroutines.flow.Flow

interface NotificationSettingsRepository {
    val settings: Flow<RemoteNotificationSettings>
    suspend fun refresh()
    suspend fun setEnabled(enabled: Boolean)
    suspend fun setParentalLock(enabled: Boolean)
    suspend fun registerCurrentDevice()
}
