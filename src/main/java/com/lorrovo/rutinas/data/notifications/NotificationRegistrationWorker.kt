/*
 * Runs a background job that performs three notification setup steps in order (clock sync, device
 * registration, execution sync) and asks WorkManager to retry if any step failed in a retriable
 * way. Each step runs even after an earlier one fails, so failures are only collected into one
 * retry flag. enqueue schedules the job as named unique work that needs a connected network, with
 * exponential backoff starting at 30 seconds.
 */
package com.lorrovo.rutinas.data.notifications

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lorrovo.rutinas.data.backend.NotificationApiException
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class NotificationRegistrationWorker(
    context: Context, parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        // The worker takes only context and parameters, so its collaborators are looked up from
        // the application's Hilt graph on each run.
        val dependencies = EntryPointAccessors.fromApplication(
            applicationContext,
            NotificationRegistrationDependencies::class.java,
        )

        var shouldRetry = false
        listOf<suspend () -> Unit>(
            { dependencies.clock().synchronize() },
            { dependencies.devices().register() },
            { dependencies.executions().synchronize() },
        ).forEach { operation ->
            try {
                operation()
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a stopped worker ends promptly instead of being
                // counted as a retriable failure.
                throw error
            } catch (error: NotificationApiException) {
                // Los errores de cliente no se reintentan.
                if (error.status !in setOf(400, 401, 403, 409, 413)) {
                    // Any other status, such as 500 or 429, marks the run for retry.
                    shouldRetry = true
                }
            } catch (_: Exception) {
                // Errors of any other kind are treated as transient.
                shouldRetry = true
            }
        }
        // A retry reruns all three steps, including those that already succeeded.
        return if (shouldRetry) Result.retry() else Result.success()
    }

    companion object {
        fun enqueue(context: Context) {
            val request = OneTimeWorkRequest.Builder(NotificationRegistrationWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()

            // APPEND_OR_REPLACE queues the new request after any pending one with this name, and
            // starts a fresh chain if the previous one failed or was cancelled.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "notification-device-registration",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                request,
            )
        }
    }
}
