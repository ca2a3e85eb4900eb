package com.lorrovo.rutinas.data.sync

import com.lorrovo.rutinas.security.data.TutorPasswordUpdateSource

/**
 * A tutor credential encrypted for one recipient key (TutorCredentialEnvelopeCodec), stored at
 * usuarios/{accountId}/tutor_credentials/{changeId}.
 */
data class TutorCredentialEnvelope(
    val accountId: String,
    val recipientUid: String,
    val recipientKeyId: String,
    val updatedAt: Long,
    val updatedBySource: TutorPasswordUpdateSource,
    val ephemeralPublicKey: String,
    val nonce: String,
    val ciphertext: String,
) {
    fun toFirestoreFields(): Map<String, Any> = mapOf(
        "accountId" to accountId,
        "recipientUid" to recipientUid,
        "recipientKeyId" to recipientKeyId,
        "updatedAt" to updatedAt,
        "updatedBySource" to updatedBySource.name,
        "ephemeralPublicKey" to ephemeralPublicKey,
        "nonce" to nonce,
        "ciphertext" to ciphertext,
    )

    companion object {
        fun fromFirestore(fields: Map<String, Any?>) = TutorCredentialEnvelope(
            accountId = fields["accountId"] as String,
            recipientUid = fields["recipientUid"] as String,
            recipientKeyId = fields["recipientKeyId"] as String,
            updatedAt = (fields["updatedAt"] as Number).toLong(),
            updatedBySource = TutorPasswordUpdateSource.valueOf(fields["updatedBySource"] as String),
            ephemeralPublicKey = fields["ephemeralPublicKey"] as String,
            nonce = fields["nonce"] as String,
            ciphertext = fields["ciphertext"] as String,
        )
    }
}
