/*
 * Runs a periodic cleanup that deletes expired sensitive-action validations and, when a user is
 * signed in and outbox changes are waiting, starts the account sync. `schedule` registers the job
 * once under a unique name. `doWork` gets the database and session through a Hilt entry point,
 * because WorkManager builds the worker without constructor injection.
 */
package com.lorrovo.rutinas.data.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.domain.port.SessionProvider
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit

/**
 * Tarea periódica de higiene de seguridad. Borra las validaciones de acciones sensibles expiradas
 * incluso sin sesión activa y, si hay cambios pendientes, relanza la sincronización de la cuenta.
 */
class SensitiveActionCleanupWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        return try {
            val locator = EntryPointAccessors.fromApplication(applicationContext, Dependencies::class.java)
            val db = locator.database()
            // This deletion runs before the session check, so expired validations are purged even
            // when nobody is signed in.
            db.sensitiveActionValidationDao().deleteExpired()
            // Without a signed-in user there is no account to sync, so the run ends as a success
            // and is not retried.
            if (locator.session().usuarioActual() == null) return Result.success()
            val pendientes = db.cambioPendienteDao().obtenerPendientes()
            // Any pending outbox row triggers the account sync, whatever its entity type.
            if (pendientes.isNotEmpty()) {
                AccountSyncWorker.enqueue(applicationContext)
            }
            Result.success()
        } catch (e: Exception) {
            // A failure in the lookup, the deletion or the outbox query asks WorkManager to retry
            // this run with its backoff.
            Result.retry()
        }
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Dependencies {
        fun database(): RutinaDatabase
        fun session(): SessionProvider
    }

    companion object {
        private const val WORK_NAME = "sensitive-action-cleanup"

        fun schedule(context: Context) {
            // Fifteen minutes is the shortest interval WorkManager accepts for periodic work.
            val request = PeriodicWorkRequestBuilder<SensitiveActionCleanupWorker>(
                15L,
                TimeUnit.MINUTES,
            ).build()
            // With KEEP, an existing schedule under this name is left as it is, so calling this at
            // every app start does not reset the timer.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }
    }
}
