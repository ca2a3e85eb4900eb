/*
 * Keeps one Firestore document per sensitive-action request, keyed by request id, and moves it
 * through issue, resend, completion, operation consumption and cancellation. create writes the
 * full record with a fixed expiry, while resend, complete and consumeOperation each read and write
 * inside a transaction so their checks and updates apply to the same snapshot. consumeOperation
 * only succeeds after complete has set usedAt, and each of the two succeeds at most once per
 * document because each requires its own timestamp to still be null. cancel only stamps
 * cancelledAt, which later resend and complete calls check.
 */
package com.lorrovo.rutinas.security.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.security.EmailLinkVerifier
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

/** Firestore adapter for sensitive action validations. */
@Singleton
class EmailActionRepository @Inject constructor() : EmailActionStore {
    /**
     * The getter looks up the default Firestore instance on every access instead of holding one.
     */
    private val firestore get() = FirebaseFirestore.getInstance()

    override suspend fun create(
        requestId: String,
        action: String,
        targetAccountId: String,
        authorizedActorUid: String,
        emailAtIssuance: String,
        nonce: String,
        now: Long,
    ) {
        // set overwrites any document with the same id, so creating again resets resendCount to
        // zero and clears every timestamp; with now = 1_000_000 the expiry is 1_900_000 ms.
        firestore.collection(COLLECTION).document(requestId).set(
            mapOf(
                "requestId" to requestId,
                "actionType" to action,
                "targetAccountId" to targetAccountId,
                "authorizedActorUid" to authorizedActorUid,
                "emailAtIssuance" to emailAtIssuance,
                "createdAt" to Timestamp(Date(now)),
                "expiresAt" to Timestamp(Date(now + LIFETIME_MS)),
                "nonce" to nonce,
                "resendCount" to 0,
                "usedAt" to null,
                "completedAt" to null,
                "operationConsumedAt" to null,
                "cancelledAt" to null,
            ),
        ).await()
    }

    /**
     * Returns null when the resend was recorded, otherwise a time in epoch milliseconds and no
     * write.
     */
    override suspend fun resend(requestId: String, nonce: String, now: Long): Long? {
        val reference = firestore.collection(COLLECTION).document(requestId)
        return firestore.runTransaction { transaction ->
            val snapshot = transaction.get(reference)
            // A missing expiresAt, including a document that does not exist, returns now so
            // callers see an already-reached expiry.
            val expiresAt = snapshot.getTimestamp("expiresAt")?.toDate()?.time ?: return@runTransaction now
            val count = snapshot.getLong("resendCount")?.toInt() ?: 0
            // A refusal from canResend returns the stored expiry unchanged.
            if (!EmailLinkVerifier.canResend(count, expiresAt, snapshot.getTimestamp("cancelledAt") != null, now)) return@runTransaction expiresAt
            // Swapping the nonce makes links that carry the previous nonce fail the nonce match in
            // complete.
            transaction.update(reference, mapOf("resendCount" to count + 1, "nonce" to nonce))
            null
        }.await()
    }

    /**
     * Runs against the passed firestore argument, not the class property.
     */
    override suspend fun complete(
        firestore: FirebaseFirestore, requestId: String, action: String, actorUid: String,
        nonce: String, now: Long, targetAccountId: String?,
    ): Boolean {
        val reference = firestore.collection(COLLECTION).document(requestId)
        return firestore.runTransaction { transaction ->
            val snapshot = transaction.get(reference)
            val expiresAt = snapshot.getTimestamp("expiresAt")?.toDate()?.time ?: return@runTransaction false
            // Every stored field must match the caller's values; a null targetAccountId skips only
            // the target check, and the request must be unused, uncancelled and not yet expired.
            val completed = snapshot.getString("actionType") == action &&
                snapshot.getString("requestId") == requestId &&
                (targetAccountId == null || snapshot.getString("targetAccountId") == targetAccountId) &&
                snapshot.getString("authorizedActorUid") == actorUid &&
                snapshot.getString("nonce") == nonce &&
                snapshot.getTimestamp("usedAt") == null &&
                snapshot.getTimestamp("cancelledAt") == null &&
                now < expiresAt
            if (!completed) return@runTransaction false
            // Server timestamps are used here, not the caller's now.
            transaction.update(reference, mapOf("usedAt" to FieldValue.serverTimestamp(), "completedAt" to FieldValue.serverTimestamp()))
            true
        }.await()
    }

    override suspend fun consumeOperation(requestId: String): Boolean {
        val reference = firestore.collection(COLLECTION).document(requestId)
        return firestore.runTransaction { transaction ->
            val snapshot = transaction.get(reference)
            // A document that does not exist or was never completed cannot be consumed.
            val ready = snapshot.exists() && snapshot.getTimestamp("usedAt") != null &&
                snapshot.getTimestamp("operationConsumedAt") == null
            if (!ready) return@runTransaction false
            transaction.update(reference, "operationConsumedAt", FieldValue.serverTimestamp())
            true
        }.await()
    }

    override suspend fun cancel(requestId: String) {
        // Firestore update fails when the document does not exist, so cancelling an unknown id
        // throws from await.
        firestore.collection(COLLECTION).document(requestId).update("cancelledAt", FieldValue.serverTimestamp()).await()
    }

    companion object { const val COLLECTION = "sensitive_action_validations"
        /**
         * 15 minutes, i.e. 900_000 ms.
         */
        const val LIFETIME_MS = 15 * 60 * 1000L
        const val MAX_RESENDS = 3 }
}
