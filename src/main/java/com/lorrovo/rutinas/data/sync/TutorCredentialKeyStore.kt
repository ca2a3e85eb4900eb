package com.lorrovo.rutinas.data.sync

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One EC P-256 key pair per uid, created on first use and kept in this device's private
 * preferences. Only the public key leaves the device (FirebaseTutorCredentialKeyRepository.publish).
 */
@Singleton
class TutorCredentialKeyStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val preferences get() = context.getSharedPreferences("tutor_credential_keys", Context.MODE_PRIVATE)

    @Synchronized
    fun publicKeyBase64(uid: String): String = keys(uid).first

    @Synchronized
    fun privateKey(uid: String): PrivateKey = KeyFactory.getInstance("EC")
        .generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys(uid).second)))

    /** The uid's public (X.509) and private (PKCS#8) key, Base64. */
    private fun keys(uid: String): Pair<String, String> {
        val public = preferences.getString("$uid.public", null)
        val private = preferences.getString("$uid.private", null)
        if (public != null && private != null) return public to private
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val encoder = Base64.getEncoder()
        val created = encoder.encodeToString(pair.public.encoded) to encoder.encodeToString(pair.private.encoded)
        preferences.edit().putString("$uid.public", created.first).putString("$uid.private", created.second).commit()
        return created
    }
}

/** Reads a public key published as Base64 X.509 (TutorCredentialKeyStore.publicKeyBase64). */
fun decodeTutorCredentialPublicKey(value: String): PublicKey =
    KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(value)))
