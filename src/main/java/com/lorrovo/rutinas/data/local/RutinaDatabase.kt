package com.lorrovo.rutinas.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.lorrovo.rutinas.data.account.AccountLocalDao
import com.lorrovo.rutinas.data.account.AccountLocalEntity
import com.lorrovo.rutinas.data.account.TrustedContactDao
import com.lorrovo.rutinas.data.account.TrustedContactEntity
import com.lorrovo.rutinas.security.data.SensitiveActionValidationDao
import com.lorrovo.rutinas.security.data.SensitiveActionValidationEntity
import com.lorrovo.rutinas.security.data.SensitiveAttemptsEntity
import com.lorrovo.rutinas.security.data.TutorPasswordDao
import com.lorrovo.rutinas.security.data.TutorPasswordEntity

/** The app's one database; RutinaDatabase_Impl holds its schema, version 3. */
@Database(
    entities = [
        RutinaEntity::class, ActividadEntity::class, PasoEntity::class, EjecucionEntity::class,
        RegistroEventoEntity::class, CambioPendienteEntity::class, TrustedContactEntity::class,
        AccountLocalEntity::class, TutorPasswordEntity::class, SensitiveAttemptsEntity::class,
        SensitiveActionValidationEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class RutinaDatabase : RoomDatabase() {
    abstract fun rutinaDao(): RutinaDao
    abstract fun ejecucionDao(): EjecucionDao
    abstract fun registroEventoDao(): RegistroEventoDao
    abstract fun cambioPendienteDao(): CambioPendienteDao
    abstract fun trustedContactDao(): TrustedContactDao
    abstract fun tutorPasswordDao(): TutorPasswordDao
    abstract fun sensitiveActionValidationDao(): SensitiveActionValidationDao
    abstract fun accountLocalDao(): AccountLocalDao
}
