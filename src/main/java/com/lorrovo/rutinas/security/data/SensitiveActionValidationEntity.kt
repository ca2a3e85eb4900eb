/*
 * Holds one validation request, keyed by requestId, with indexes on the status, expiresAt and
 * actorUid columns the DAO filters by. usedAt and cancelledAt stay null until markSuccess or a
 * cancel sets them.
 */
package com.lorrovo.rutinas.security.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "sensitive_action_validations",
    indices = [Index("status"), Index("expiresAt"), Index("actorUid")]
)
data class SensitiveActionValidationEntity(
    @PrimaryKey val requestId: String,
    val action: String,
    val accountId: String,
    val actorUid: String,
    val status: String,
    val failedAttempts: Int = 0,
    val blockedUntil: Long = 0L,
    val createdAt: Long,
    val expiresAt: Long,
    val usedAt: Long? = null,
    val cancelledAt: Long? = null,
    val operationConsumedAt: Long? = null
)
