/*
 * Keeps the tutor's public key in one Firestore document,
 * usuarios/{uid}/tutor_credential_keys/active: publish overwrites it with the Base64 key from
 * TutorCredentialKeyStore and a timestamp, and recipientKey reads it back and decodes it into a
 * PublicKey.
 */
package com.lorrovo.rutinas.data.sync

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.security.PublicKey
import javax.inject.Inject
import javax.inject.Singleton

/** Publica únicamente la clave pública del tutor. */
@Singleton
class FirebaseTutorCredentialKeyRepository @Inject constructor(
    private val keyStore: TutorCredentialKeyStore
) {
    private val firestore get() = FirebaseFirestore.getInstance()

    /**
     * set replaces the whole document, so each publish overwrites the previous key; await suspends
     * until the write ends and throws if it fails.
     */
    suspend fun publish(uid: String) {
        firestore.collection("usuarios")
            .document(uid)
            .collection(KEY_COLLECTION)
            .document(ACTIVE_KEY)
            .set(mapOf(
                "keyId" to ACTIVE_KEY,
                "publicKey" to keyStore.publicKeyBase64(uid),
                "updatedAt" to System.currentTimeMillis()
            ))
            .await()
    }

    suspend fun recipientKey(uid: String): RecipientKey? {
        val document = firestore.collection("usuarios")
            .document(uid)
            .collection(KEY_COLLECTION)
            .document(ACTIVE_KEY)
            .get()
            .await()
        // A missing document or a non-string publicKey gives null, and a document lacking keyId
        // still yields ACTIVE_KEY as its id.
        val publicKey = document.getString("publicKey") ?: return null
        return RecipientKey(
            keyId = document.getString("keyId") ?: ACTIVE_KEY,
            publicKey = decodeTutorCredentialPublicKey(publicKey)
        )
    }

    data class RecipientKey(
        val keyId: String,
        val publicKey: PublicKey
    )

    companion object {
        const val KEY_COLLECTION = "tutor_credential_keys"
        const val ACTIVE_KEY = "active"
    }
}
