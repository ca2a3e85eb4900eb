/*
 * Hilt bindings for the routine database and its two DAOs, all installed in the singleton
 * component.
 */
package com.lorrovo.rutinas.data.local

import android.content.Context
import com.lorrovo.frontend.features.rutinas.data.local.RoomProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** Hilt hands out the same database instance as RoomProvider. */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /**
     * Scoped, so this provider calls RoomProvider.get at most once per component.
     */
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): RutinaDatabase = RoomProvider.get(context)

    /**
     * Unscoped: each injection asks the shared database for the DAO again.
     */
    @Provides
    fun rutinaDao(database: RutinaDatabase): RutinaDao = database.rutinaDao()

    @Provides
    fun cambioPendienteDao(database: RutinaDatabase): CambioPendienteDao = database.cambioPendienteDao()
}
