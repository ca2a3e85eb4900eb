package com.lorrovo.rutinas.security.data

import androidx.room.Entity

/** Failed validations of one action; blockedUntil (epoch ms) is 0 when not blocked. */
@Entity(tableName = "sensitive_attempts", primaryKeys = ["accountId", "action"])
data class SensitiveAttemptsEntity(
    val accountId: String,
    val action: String,
    val failedAttempts: Int = 0,
    val blockedUntil: Long = 0,
)
