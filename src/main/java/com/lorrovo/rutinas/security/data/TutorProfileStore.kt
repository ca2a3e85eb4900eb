package com.lorrovo.rutinas.security.data

import com.lorrovo.rutinas.domain.port.Rol

/** Reads the linked tutor's profile, to check the link before a recovery email is sent. */
interface TutorProfileStore {
    suspend fun find(uid: String): TutorProfile?
}

data class TutorProfile(
    val uid: String,
    val role: Rol,
    val linkedAccountId: String?,
    val email: String?,
    val emailVerified: Boolean,
)
