/*
 * Stores and checks one tutor password per account as a salted PBKDF2 hash. replace hashes the new
 * password with a fresh random salt, saves it through the DAO and enqueues the entity for sync
 * only when the save reports true. verify re-derives the hash with the stored salt and compares
 * it. Both run on the Default dispatcher because derivation is CPU-heavy.
 */
package com.lorrovo.rutinas.security

import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.data.sync.NoOpTutorCredentialChangeEnqueuer
import com.lorrovo.rutinas.data.sync.TutorCredentialChangeEnqueuer
import com.lorrovo.rutinas.security.data.TutorPasswordEntity
import com.lorrovo.rutinas.security.data.TutorPasswordUpdateSource
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TutorCredentialStore @Inject constructor(
    private val database: RutinaDatabase,
    private val changeEnqueuer: TutorCredentialChangeEnqueuer,
) {
    /**
     * Secondary constructor for callers without sync, using the no-op enqueuer.
     */
    constructor(database: RutinaDatabase) : this(database, NoOpTutorCredentialChangeEnqueuer)

    suspend fun replace(
        accountId: String,
        password: String,
        source: TutorPasswordUpdateSource = TutorPasswordUpdateSource.USUARIO,
        updatedAt: Long = System.currentTimeMillis(),
    ): Boolean = withContext(Dispatchers.Default) {
        // A password under six characters throws IllegalArgumentException rather than returning
        // false.
        require(password.length >= 6) { "Usá al menos seis caracteres." }
        // A new 16-byte salt on each call means the same password yields a different stored hash
        // every time.
        val salt = ByteArray(16).also(SecureRandom()::nextBytes)
        val entity = TutorPasswordEntity(
            accountId = accountId,
            passwordHash = Base64.getEncoder().encodeToString(derive(password, salt)),
            passwordSalt = Base64.getEncoder().encodeToString(salt),
            updatedAt = updatedAt,
            updatedBySource = source.name,
        )
        // The returned Boolean is the saveIfWins result, and the change is enqueued only when it
        // is true.
        database.tutorPasswordDao().saveIfWins(entity).also { saved ->
            if (saved) changeEnqueuer.enqueue(entity)
        }
    }

    internal suspend fun verify(accountId: String, password: String): Boolean = withContext(Dispatchers.Default) {
        // An account with no stored row verifies as false.
        val stored = database.tutorPasswordDao().get(accountId) ?: return@withContext false
        // isEqual compares the whole arrays without stopping at the first differing byte.
        MessageDigest.isEqual(
            Base64.getDecoder().decode(stored.passwordHash),
            derive(password, Base64.getDecoder().decode(stored.passwordSalt)),
        )
    }

    /**
     * 210,000 iterations of HMAC-SHA256 produce a 256-bit (32-byte) key; replace and verify share
     * this method, so changing these parameters would make existing stored hashes stop matching.
     */
    private fun derive(password: String, salt: ByteArray): ByteArray =
        PBEKeySpec(password.toCharArray(), salt, 210_000, 256).let { spec ->
            try {
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(spec)
                    .encoded
            } finally {
                // Clears the copied password characters from the spec even if derivation throws.
                spec.clearPassword()
            }
        }
}
