package com.lorrovo.rutinas.security.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The tutor password of an assisted person's account, as a PBKDF2 hash and its salt (Base64). */
@Entity(tableName = "tutor_credentials")
data class TutorPasswordEntity(
    @PrimaryKey val accountId: String,
    val passwordHash: String,
    val passwordSalt: String,
    val updatedAt: Long,
    val updatedBySource: String,
)
