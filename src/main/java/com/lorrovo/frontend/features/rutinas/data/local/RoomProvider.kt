package com.lorrovo.frontend.features.rutinas.data.local

import android.content.Context
import androidx.room.Room

/** Hands out the one database instance of the process; Hilt provides the same one. */
object RoomProvider {
    @Volatile private var instance: RutinaDatabase? = null

    fun get(context: Context): RutinaDatabase = instance ?: synchronized(this) {
        instance ?: Room.databaseBuilder(context.applicationContext, RutinaDatabase::class.java, "rutinas.db")
            .build()
            .also { instance = it }
    }
}
