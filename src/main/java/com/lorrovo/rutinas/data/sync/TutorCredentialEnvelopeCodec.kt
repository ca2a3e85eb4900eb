/*
 * Seals a tutor credential's password hash and salt for one recipient. `encrypt` creates a fresh
 * P-256 key pair, derives an AES key by ECDH with the recipient's public key plus the key id, and
 * encrypts with AES-GCM. It binds account, recipient, key id, timestamp and source as associated
 * data. `decrypt` rebuilds the same key from the recipient's private key and the envelope's
 * ephemeral public key, and recomputes the associated data from the envelope. The three
 * `associatedData` overloads must produce identical bytes, or decryption fails.
 */
package com.lorrovo.rutinas.data.sync

import com.lorrovo.rutinas.security.data.TutorPasswordEntity
import com.lorrovo.rutinas.security.data.TutorPasswordUpdateSource
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.KeyFactory
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Cifra y descifra el contenido sensible de una credencial con una clave derivada por ECDH entre
 * una clave efímera generada por el emisor y la clave del destinatario.
 */
object TutorCredentialEnvelopeCodec {
    /**
     * Twelve bytes is the standard GCM nonce length.
     */
    private const val NONCE_BYTES = 12
    /**
     * `doFinal` appends a 16-byte tag, so a 50-byte payload becomes 66 bytes of ciphertext.
     */
    private const val TAG_BITS = 128

    fun encrypt(
        credential: TutorPasswordEntity,
        recipientUid: String,
        recipientKeyId: String,
        recipientPublicKey: PublicKey,
    ): TutorCredentialEnvelope {
        // A new key pair on every call gives each envelope its own shared secret.
        val ephemeral = KeyPairGenerator.getInstance("EC").apply {
            initialize(ECGenParameterSpec("secp256r1"))
        }.generateKeyPair()
        val key = deriveKey(ephemeral.private, recipientPublicKey, recipientKeyId)
        // `valueOf` throws IllegalArgumentException for an unknown source name before anything is
        // encrypted.
        val aad = associatedData(credential, recipientUid, recipientKeyId)
        // The nonce is random per call and used once with a key that is also new per call.
        val nonce = ByteArray(NONCE_BYTES).also(SecureRandom()::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce))
            // The associated data must be supplied before `doFinal`; it is authenticated but not
            // encrypted.
            updateAAD(aad)
        }
        // Only the hash and salt are encrypted; the envelope's other fields travel readable but
        // are covered by the tag.
        val payload = JSONObject()
            .put("passwordHash", credential.passwordHash)
            .put("passwordSalt", credential.passwordSalt)
            .toString()
            .toByteArray(StandardCharsets.UTF_8)
        val encoder = Base64.getEncoder()
        return TutorCredentialEnvelope(
            accountId = credential.accountId,
            recipientUid = recipientUid,
            recipientKeyId = recipientKeyId,
            updatedAt = credential.updatedAt,
            updatedBySource = TutorPasswordUpdateSource.valueOf(credential.updatedBySource),
            ephemeralPublicKey = encoder.encodeToString(ephemeral.public.encoded),
            nonce = encoder.encodeToString(nonce),
            ciphertext = encoder.encodeToString(cipher.doFinal(payload)),
        )
    }

    fun decrypt(
        envelope: TutorCredentialEnvelope,
        recipientPrivateKey: PrivateKey,
    ): TutorPasswordEntity {
        // The ephemeral key arrives in X.509 form, the same encoding `encrypt` wrote from
        // `public.encoded`.
        val ephemeralPublic = KeyFactory.getInstance("EC")
            .generatePublic(
                X509EncodedKeySpec(
                    Base64.getDecoder().decode(envelope.ephemeralPublicKey),
                ),
            )
        // ECDH with the roles swapped, recipient private with ephemeral public, yields the same
        // secret as the sender's computation.
        val key = deriveKey(recipientPrivateKey, ephemeralPublic, envelope.recipientKeyId)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(
                Cipher.DECRYPT_MODE,
                key,
                GCMParameterSpec(TAG_BITS, Base64.getDecoder().decode(envelope.nonce)),
            )
            // Changing any envelope metadata changes these bytes, and `doFinal` then throws
            // AEADBadTagException.
            updateAAD(associatedData(envelope))
        }
        // The plaintext is parsed only after the tag check passes; `getString` throws if either
        // field is missing.
        val payload = JSONObject(
            cipher.doFinal(Base64.getDecoder().decode(envelope.ciphertext))
                .toString(StandardCharsets.UTF_8),
        )
        // Metadata is taken from the authenticated envelope, and the source goes back to its name
        // string.
        return TutorPasswordEntity(
            accountId = envelope.accountId,
            passwordHash = payload.getString("passwordHash"),
            passwordSalt = payload.getString("passwordSalt"),
            updatedAt = envelope.updatedAt,
            updatedBySource = envelope.updatedBySource.name,
        )
    }

    private fun deriveKey(
        privateKey: PrivateKey,
        publicKey: PublicKey,
        keyId: String,
    ): SecretKeySpec {
        // For P-256 the raw ECDH secret is 32 bytes.
        val secret = KeyAgreement.getInstance("ECDH").run {
            init(privateKey)
            doPhase(publicKey, true)
            generateSecret()
        }
        // Hashing the secret followed by the UTF-8 key id gives 32 bytes, an AES-256 key; another
        // key id gives another key.
        val digest = MessageDigest.getInstance("SHA-256").digest(
            secret + keyId.toByteArray(StandardCharsets.UTF_8),
        )
        return SecretKeySpec(digest, "AES")
    }

    private fun associatedData(
        credential: TutorPasswordEntity,
        recipientUid: String,
        recipientKeyId: String,
    ) = associatedData(
        accountId = credential.accountId,
        recipientUid = recipientUid,
        recipientKeyId = recipientKeyId,
        updatedAt = credential.updatedAt,
        source = TutorPasswordUpdateSource.valueOf(credential.updatedBySource),
    )

    private fun associatedData(envelope: TutorCredentialEnvelope) = associatedData(
        accountId = envelope.accountId,
        recipientUid = envelope.recipientUid,
        recipientKeyId = envelope.recipientKeyId,
        updatedAt = envelope.updatedAt,
        source = envelope.updatedBySource,
    )

    /**
     * The fields are joined with '|'. For example, account "a1", recipient "u2", key "k3", time 42
     * and source S give "a1|u2|k3|42|S".
     */
    private fun associatedData(
        accountId: String,
        recipientUid: String,
        recipientKeyId: String,
        updatedAt: Long,
        source: TutorPasswordUpdateSource,
    ) =
        "$accountId|$recipientUid|$recipientKeyId|$updatedAt|${source.name}"
            .toByteArray(StandardCharsets.UTF_8)
}
