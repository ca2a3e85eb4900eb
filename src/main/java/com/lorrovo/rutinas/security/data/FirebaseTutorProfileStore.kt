/*
 * Reads a profile from the usuarios collection by uid and maps it to TutorProfile, returning null
 * when the document is missing or rol is absent or not a Rol constant name.
 */
package com.lorrovo.rutinas.security.data

import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.domain.port.Rol
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

@Singleton
class FirebaseTutorProfileStore @Inject constructor() : TutorProfileStore {
    private val firestore get() = FirebaseFirestore.getInstance()

    override suspend fun find(uid: String): TutorProfile? {
        val snapshot = firestore.collection("usuarios").document(uid).get().await()
        if (!snapshot.exists()) return null
        // runCatching turns a name that Rol.valueOf rejects into null instead of an exception.
        val role = snapshot.getString("rol")?.let { runCatching { Rol.valueOf(it) }.getOrNull() } ?: return null
        return TutorProfile(
            uid = uid,
            role = role,
            linkedAccountId = snapshot.getString("usuarioACargoUid"),
            email = snapshot.getString("email"),
            emailVerified = snapshot.getBoolean("emailVerified") == true,
        )
    }
}
