package com.lorrovo.rutinas.data.account

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface AccountLocalDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(account: AccountLocalEntity)

    @Query("DELETE FROM account_local WHERE ownerKey = :ownerKey")
    suspend fun remove(ownerKey: String)

    @Query("SELECT * FROM account_local WHERE ownerKey = :ownerKey")
    fun observe(ownerKey: String): Flow<AccountLocalEntity?>

    @Query("SELECT * FROM account_local WHERE ownerKey = :ownerKey")
    suspend fun get(ownerKey: String): AccountLocalEntity?

    /** Emits on every write to account_local. */
    @Query("SELECT COUNT(*) FROM account_local")
    fun changes(): Flow<Int>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfAbsent(account: AccountLocalEntity)

    /** Creates the owner's row with its defaults unless it exists. */
    suspend fun ensure(owner: String) = insertIfAbsent(AccountLocalEntity(owner))

    /**
     * Writes the public names. A non-authoritative identity only fills a row that has no name
     * yet.
     */
    @Transaction
    suspend fun setIdentity(owner: String, name: String?, linked: String?, isAuthoritative: Boolean) {
        val local = get(owner) ?: AccountLocalEntity(owner)
        if (!isAuthoritative && local.displayName.isNotEmpty()) return
        save(local.copy(displayName = name ?: local.displayName, linkedName = linked))
    }

    @Query("UPDATE account_local SET localPhoto = :path WHERE ownerKey = :owner")
    suspend fun assignPendingProfileImage(owner: String, path: String)
}
