/*
 * Room access to the cambios_pendientes queue of changes waiting to sync. Reads return rows oldest
 * first by creadoEn. Writes either enqueue, replacing any row with the same id, or delete rows by
 * id or by entity kind plus entidadId. The kind is matched against the stored enum name, so
 * literals such as 'RUTINA' in the queries must match the EntidadSync names exactly.
 * reemplazarIntencionCredencial leaves the given change as the only credential row for its
 * account.
 */
package com.lorrovo.rutinas.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lorrovo.rutinas.domain.model.EntidadSync

@Dao
interface CambioPendienteDao {
    /**
     * Ascending creadoEn lets callers replay changes in the order they were made.
     */
    @Query("SELECT * FROM cambios_pendientes ORDER BY creadoEn")
    suspend fun obtenerPendientes(): List<CambioPendienteEntity>

    @Query("SELECT * FROM cambios_pendientes WHERE entidad = :entidad ORDER BY creadoEn")
    suspend fun obtenerPendientesDe(entidad: EntidadSync): List<CambioPendienteEntity>

    /**
     * REPLACE means re-enqueueing an existing id overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun encolar(cambio: CambioPendienteEntity)

    @Delete
    suspend fun eliminar(cambio: CambioPendienteEntity)

    /**
     * True when at least one routine change is queued under the exact key, for example
     * "user:a:r1".
     */
    @Query("SELECT EXISTS(SELECT 1 FROM cambios_pendientes WHERE entidad = 'RUTINA' AND entidadId = :key)")
    suspend fun hasRoutineIntent(key: String): Boolean

    @Query("DELETE FROM cambios_pendientes WHERE entidad = 'RUTINA' AND entidadId = :key")
    suspend fun removeRoutineIntents(key: String)

    @Query("DELETE FROM cambios_pendientes WHERE entidad = 'CREDENCIAL_TUTOR' AND entidadId = :accountId")
    suspend fun removeCredentialIntents(accountId: String)

    /** Keeps one queued credential change per account: the given one. */
    @Transaction
    suspend fun reemplazarIntencionCredencial(cambio: CambioPendienteEntity) {
        // The delete must run before the insert: both use the same entidadId, so the reverse order
        // would also delete the new row.
        removeCredentialIntents(cambio.entidadId)
        encolar(cambio)
    }

    @Query("DELETE FROM cambios_pendientes WHERE entidad = 'CONTACTO_CONFIANZA' AND entidadId = :owner")
    suspend fun removeContactPending(owner: String)

    /**
     * Only exact matches count, so for owners ["user:a"] a routine row keyed "user:a:r1" is not
     * counted.
     */
    @Query("SELECT COUNT(*) FROM cambios_pendientes WHERE entidadId IN (:owners)")
    suspend fun contarParaPropietarios(owners: List<String>): Int

    /** Drops every change of the user: its account rows, its credential and its routines. */
    @Query("DELETE FROM cambios_pendientes WHERE entidadId = :uid OR entidadId = 'user:' || :uid OR entidadId LIKE :uid || ':%'")
    suspend fun borrarPara(uid: String)

    /** The queued changes of the given owner keys. */
    suspend fun listarPara(owners: List<String>): List<CambioPendienteEntity> =
        obtenerPendientes().filter { it.entidadId in owners }

    /** Drops the owner's queued account (profile) changes. */
    suspend fun removeAccountPending(owner: String) =
        obtenerPendientes().filter { it.entidad == EntidadSync.CUENTA && it.entidadId == owner }.forEach { eliminar(it) }
}
