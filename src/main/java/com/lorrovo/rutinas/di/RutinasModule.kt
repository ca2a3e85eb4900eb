package com.lorrovo.rutinas.di

import com.lorrovo.rutinas.data.notifications.FirebaseRoutineNotificationConfigRepository
import com.lorrovo.rutinas.data.port.CatalogPictogramProvider
import com.lorrovo.rutinas.data.port.LocalStepMessages
import com.lorrovo.rutinas.data.repository.EjecucionRepositoryImpl
import com.lorrovo.rutinas.data.repository.RutinaRepositoryImpl
import com.lorrovo.rutinas.domain.port.PictogramProvider
import com.lorrovo.rutinas.domain.port.StepMessageProvider
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import com.lorrovo.rutinas.domain.repository.RoutineNotificationConfigRepository
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The offline-first routine stack: repositories, step messages and pictograms. */
@Module
@InstallIn(SingletonComponent::class)
abstract class RutinasModule {
    @Binds abstract fun rutinas(impl: RutinaRepositoryImpl): RutinaRepository
    @Binds abstract fun ejecuciones(impl: EjecucionRepositoryImpl): EjecucionRepository
    @Binds abstract fun stepMessages(impl: LocalStepMessages): StepMessageProvider
    @Binds abstract fun pictograms(impl: CatalogPictogramProvider): PictogramProvider
    @Binds abstract fun notificationConfigs(impl: FirebaseRoutineNotificationConfigRepository): RoutineNotificationConfigRepository
}
