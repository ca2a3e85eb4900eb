/*
 * Stores sensitive-action validation requests in Room and moves them out of PENDING. Every UPDATE
 * here matches only PENDING rows and returns the affected count, so 0 means the request was
 * already used, cancelled, expired or absent. Timestamp defaults come from
 * System.currentTimeMillis, so times are epoch milliseconds.
 */
package com.lorrovo.rutinas.security.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface SensitiveActionValidationDao {
    /**
     * ABORT makes a second insert with an existing requestId throw instead of overwriting the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun save(value: SensitiveActionValidationEntity)

    @Query("SELECT * FROM sensitive_action_validations WHERE requestId = :requestId")
    suspend fun get(requestId: String): SensitiveActionValidationEntity?

    @Query("UPDATE sensitive_action_validations SET status = 'EXPIRED' WHERE requestId = :requestId AND status = 'PENDING'")
    suspend fun markExpired(requestId: String): Int

    /**
     * Success needs the row still valid at usedAt: with expiresAt 1000, usedAt 1000 updates one
     * row, while usedAt 1001 updates none and the row stays PENDING.
     */
    @Query(
        "UPDATE sensitive_action_validations SET status = 'USED', usedAt = :usedAt " +
            "WHERE requestId = :requestId AND status = 'PENDING' AND expiresAt >= :usedAt"
    )
    suspend fun markSuccess(requestId: String, usedAt: Long = System.currentTimeMillis()): Int

    @Query(
        "UPDATE sensitive_action_validations SET status = :status, cancelledAt = :cancelledAt " +
            "WHERE requestId = :requestId AND status = 'PENDING'"
    )
    suspend fun cancel(
        requestId: String,
        status: String = "CANCELLED",
        cancelledAt: Long = System.currentTimeMillis()
    ): Int

    @Query(
        "UPDATE sensitive_action_validations SET status = 'CANCELLED', cancelledAt = :cancelledAt WHERE status = 'PENDING'"
    )
    suspend fun cancelAllPending(cancelledAt: Long = System.currentTimeMillis()): Int

    @Query("SELECT requestId FROM sensitive_action_validations WHERE status = 'PENDING'")
    suspend fun pendingRequestIds(): List<String>

    @Query("SELECT EXISTS(SELECT 1 FROM sensitive_action_validations WHERE actorUid = :actorUid AND status = 'PENDING' LIMIT 1)")
    suspend fun hasPendingForActor(actorUid: String): Boolean

    /**
     * Runs the pending check and the insert in one transaction; returns false and saves nothing
     * when the actor already has a PENDING request.
     */
    @Transaction
    suspend fun saveIfNoPendingForActor(value: SensitiveActionValidationEntity): Boolean {
        if (hasPendingForActor(value.actorUid)) return false
        save(value)
        return true
    }

    @Query("SELECT requestId FROM sensitive_action_validations WHERE status = 'PENDING' AND actorUid = :actorUid")
    suspend fun pendingRequestIdsForActor(actorUid: String): List<String>

    @Query(
        "UPDATE sensitive_action_validations SET status = 'CANCELLED', cancelledAt = :cancelledAt " +
            "WHERE actorUid = :actorUid AND status = 'PENDING'"
    )
    suspend fun cancelAllForActor(actorUid: String, cancelledAt: Long = System.currentTimeMillis()): Int

    /**
     * Only rows that are no longer PENDING are purged; an overdue row still PENDING stays until
     * markExpired or a cancel changes its status.
     */
    @Query("DELETE FROM sensitive_action_validations WHERE expiresAt < :now AND status != 'PENDING'")
    suspend fun deleteExpired(now: Long = System.currentTimeMillis()): Int
}
