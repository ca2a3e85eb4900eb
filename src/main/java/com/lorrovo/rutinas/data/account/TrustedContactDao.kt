/*
 * Reads, clears and bulk-inserts one owner's trusted contacts in Room, ordered by assignedAt with
 * id breaking ties.
 */
package com.lorrovo.rutinas.data.account

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TrustedContactDao {
    /**
     * Emits a new list whenever trusted_contacts changes, in the same order as list.
     */
    @Query("SELECT * FROM trusted_contacts WHERE ownerKey = :owner ORDER BY assignedAt, id")
    fun observe(owner: String): Flow<List<TrustedContactEntity>>

    @Query("SELECT * FROM trusted_contacts WHERE ownerKey = :owner ORDER BY assignedAt, id")
    suspend fun list(owner: String): List<TrustedContactEntity>

    @Query("DELETE FROM trusted_contacts WHERE ownerKey = :owner")
    suspend fun clear(owner: String)

    /** A repeated (ownerKey, phone) pair breaks the unique index and throws. */
    @Insert
    suspend fun insert(contacts: List<TrustedContactEntity>)
}
