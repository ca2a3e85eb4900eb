/*
 * Room access to the stored tutor credential, one row per account, and to the failed-attempt
 * counters kept per account and action. save and saveAttempts replace any existing row. saveIfWins
 * reads the stored credential, compares it with the incoming one and writes inside one
 * transaction, so the credential is overwritten only when ConflictResolver prefers the incoming
 * value.
 */
package com.lorrovo.rutinas.security.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lorrovo.rutinas.data.sync.ConflictResolver

@Dao
interface TutorPasswordDao {
    @Query("SELECT * FROM tutor_credentials WHERE accountId = :accountId")
    suspend fun get(accountId: String): TutorPasswordEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(value: TutorPasswordEntity)

    /**
     * Saves the credential only when it wins over the stored one by
     * ConflictResolver.tutorCredentialWins; returns whether it was saved.
     */
    @Transaction
    suspend fun saveIfWins(value: TutorPasswordEntity): Boolean {
        val local = get(value.accountId)
        // If there is no local row, the stored timestamp and source are passed as null. valueOf
        // throws when a stored source string names no TutorPasswordUpdateSource, and that aborts
        // the transaction.
        val wins = ConflictResolver.tutorCredentialWins(
            local?.updatedAt, local?.let { TutorPasswordUpdateSource.valueOf(it.updatedBySource) }, "",
            value.updatedAt, TutorPasswordUpdateSource.valueOf(value.updatedBySource), "",
        )
        if (wins) save(value)
        return wins
    }

    @Query("DELETE FROM tutor_credentials WHERE accountId = :accountId")
    suspend fun remove(accountId: String)

    /**
     * Null when no failure has been recorded for this account and action.
     */
    @Query("SELECT * FROM sensitive_attempts WHERE accountId = :accountId AND action = :action")
    suspend fun attempts(accountId: String, action: String): SensitiveAttemptsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAttempts(value: SensitiveAttemptsEntity)
}
