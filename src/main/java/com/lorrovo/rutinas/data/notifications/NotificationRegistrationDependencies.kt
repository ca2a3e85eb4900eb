package com.lorrovo.rutinas.data.notifications

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** What NotificationRegistrationWorker, which WorkManager builds without Hilt, takes from the graph. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface NotificationRegistrationDependencies {
    fun clock(): NotificationClockSync
    fun devices(): NotificationDeviceRegistration
    fun executions(): ExecutionNotificationSync
}
