package com.lorrovo.rutinas.data.sync

import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.repository.RoutineNotificationConfigRepository
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * What SyncWorker, built by WorkManager rather than Hilt, takes from the application graph, and the
 * repository whose pending changes it pushes and the notification configs a tutor's edit updates, for
 * callers outside Hilt.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SyncWorkerDependencies {
    fun session(): SessionProvider
    fun database(): RutinaDatabase
    fun rutinas(): RutinaRepository
    fun notificationConfigs(): RoutineNotificationConfigRepository
}
