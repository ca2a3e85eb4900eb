package com.lorrovo.rutinas.security.data

import com.lorrovo.rutinas.data.local.RutinaDatabase
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SensitiveActionPendingCleanup @Inject constructor(
    private val database: RutinaDatabase,
    private val emailActions: EmailActionStore
) {
    /**
     * Cancels every pending validation for all actors, whatever its expiry.
     */
    suspend fun cancelOnProcessStart() {
        database.sensitiveActionValidationDao().pendingRequestIds().forEach { requestId ->
            // A failed email cancellation must not stop the local cleanup.
            runCatching { emailActions.cancel(requestId) }
        }
        // Runs after the email loop, because rows that have left PENDING are no longer returned by
        // pendingRequestIds.
        database.sensitiveActionValidationDao().cancelAllPending()
    }

    suspend fun cancelForActor(actorUid: String) {
        database.sensitiveActionValidationDao().pendingRequestIdsForActor(actorUid).forEach { requestId ->
            // A failed email cancellation must not stop the local cleanup.
            runCatching { emailActions.cancel(requestId) }
        }
        database.sensitiveActionValidationDao().cancelAllForActor(actorUid)
    }
}
