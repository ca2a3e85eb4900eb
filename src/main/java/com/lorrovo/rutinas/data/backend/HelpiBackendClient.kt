/*
 * Runs account operations for the signed-in user directly against Firestore. call picks a branch
 * by operation name: two names write data, and every other name, known or not, throws
 * IllegalArgumentException with a user-facing message. Both writing branches return the same fixed
 * map, so a caller learns only that no exception was thrown.
 */
package com.lorrovo.rutinas.data.backend

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HelpiBackendClient @Inject constructor() {
    suspend fun call(operation: String, data: Map<String, Any?> = emptyMap()): Map<String, Any?> {
        // With no signed-in user, nothing is read or written; the uid taken next keys every
        // document this method touches.
        val currentUser = FirebaseAuth.getInstance().currentUser
            ?: throw IllegalArgumentException("Iniciá sesión.")
        val uid = currentUser.uid
        val firestore = FirebaseFirestore.getInstance()
        when (operation) {
            "revokeOwnSessions" -> firestore.collection("session_revocations").document(uid)
                .set(mapOf("revokedAt" to FieldValue.serverTimestamp())).await()
            "sendRoutineNotification" -> throw IllegalArgumentException("Los avisos entre dispositivos todavía no están disponibles en esta versión.")
            "acceptTutorInvitation", "createTutorInvitation" -> throw IllegalArgumentException("La vinculación por correo todavía no está disponible en esta versión.")
            "approveTutorChange", "deleteOwnAccount" ->
                throw IllegalArgumentException("Esta acción todavía no cuenta con la verificación de seguridad necesaria.")
            "revokeOwnTutor" -> {
                val person = firestore.collection("usuarios").document(uid)
                // The transaction does both reads before either write, and Firestore re-runs the
                // block if either document changes before commit, so the checks below hold at the
                // moment the writes apply.
                firestore.runTransaction { transaction ->
                    val personDocument = transaction.get(person)
                    if (personDocument.getString("rol") != "USUARIO") throw IllegalArgumentException("Solo la persona asistida puede desvincularse.")
                    val tutorUid = personDocument.getString("tutorVinculadoUid") ?: throw IllegalArgumentException("No hay un tutor vinculado.")
                    val tutor = firestore.collection("usuarios").document(tutorUid)
                    val tutorDocument = transaction.get(tutor)
                    // The link must point both ways. If the tutor document now names another uid
                    // in usuarioACargoUid, the transaction aborts and neither document is changed.
                    if (tutorDocument.getString("rol") != "TUTOR" || tutorDocument.getString("usuarioACargoUid") != uid) {
                        throw IllegalArgumentException("El vínculo cambió. Actualizá tu cuenta.")
                    }
                    // Both sides are cleared in the same transaction, so neither document can keep
                    // half of the link.
                    transaction.update(person, "tutorVinculadoUid", null)
                    transaction.update(tutor, "usuarioACargoUid", null)
                }.await()
            }
            else -> throw IllegalArgumentException("Esta acción no está disponible.")
        }
        // Reached only after the session-revocation write or the unlink transaction completes.
        return mapOf("revoked" to true)
    }
}
