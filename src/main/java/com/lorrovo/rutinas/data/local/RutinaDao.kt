/*
 * Room DAO over the rutinas, actividades and pasos tables, extending a DAO interface from another
 * package. Reads give a live Flow of one user's routines and suspend lookups of a routine and its
 * ordered children. Writes use REPLACE inserts, and the transactional default methods delete
 * child-first (steps, then activities, then routines) so no step or activity is left behind. It
 * also queries ejecuciones for unfinished runs.
 */
package com.lorrovo.rutinas.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface RutinaDao : com.lorrovo.frontend.features.rutinas.data.local.RutinaDao {
    /**
     * Room re-emits this Flow whenever the rutinas table changes, so collectors get updates rather
     * than a single list.
     */
    @Query("SELECT * FROM rutinas WHERE usuarioId = :usuarioId")
    fun observarRutinas(usuarioId: String): Flow<List<RutinaEntity>>

    /**
     * Null when no routine has that id.
     */
    @Query("SELECT * FROM rutinas WHERE id = :id")
    suspend fun obtenerRutina(id: String): RutinaEntity?

    @Query("SELECT * FROM actividades WHERE rutinaId = :rutinaId ORDER BY orden")
    suspend fun obtenerActividades(rutinaId: String): List<ActividadEntity>

    @Query("SELECT * FROM pasos WHERE actividadId = :actividadId ORDER BY orden")
    suspend fun obtenerPasos(actividadId: String): List<PasoEntity>

    /**
     * Steps are found through their activity, so this must run before the activities are deleted,
     * or the subquery would match nothing.
     */
    @Query("DELETE FROM pasos WHERE actividadId IN (SELECT id FROM actividades WHERE rutinaId = :rutinaId)")
    suspend fun eliminarPasosDeRutina(rutinaId: String)

    @Query("DELETE FROM actividades WHERE rutinaId = :rutinaId")
    suspend fun eliminarActividadesDeRutina(rutinaId: String)

    /**
     * REPLACE removes any row with the same primary key and inserts the new one, so saving again
     * overwrites instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertarRutina(rutina: RutinaEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertarActividades(actividades: List<ActividadEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertarPasos(pasos: List<PasoEntity>)

    /** Writes the routine with its activities and steps in one transaction. */
    @Transaction
    suspend fun guardarRutinaCompleta(rutina: RutinaEntity, actividades: List<ActividadEntity>, pasos: List<PasoEntity>) {
        insertarRutina(rutina)
        insertarActividades(actividades)
        insertarPasos(pasos)
    }

    /** Replaces the local copy with a synced one, dropping children the new copy no longer has. */
    @Transaction
    suspend fun reemplazarRutinaSincronizada(rutina: RutinaEntity, actividades: List<ActividadEntity>, pasos: List<PasoEntity>) {
        // Deleting first removes children missing from the new lists, which REPLACE inserts alone
        // would keep.
        eliminarPasosDeRutina(rutina.id)
        eliminarActividadesDeRutina(rutina.id)
        guardarRutinaCompleta(rutina, actividades, pasos)
    }

    /**
     * True if any run of this routine has a stored estado other than the text 'FINALIZADA'.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM ejecuciones WHERE rutinaId = :rutinaId AND estado != 'FINALIZADA')")
    suspend fun tieneEjecucionActiva(rutinaId: String): Boolean

    /**
     * Only sets the flag; the routine and its children stay in the tables.
     */
    @Query("UPDATE rutinas SET pendienteEliminacion = 1 WHERE id = :rutinaId")
    suspend fun marcarPendienteEliminacion(rutinaId: String)

    @Delete
    suspend fun eliminarRutina(rutina: RutinaEntity)

    @Query("DELETE FROM pasos WHERE actividadId IN (SELECT a.id FROM actividades a JOIN rutinas r ON r.id = a.rutinaId WHERE r.usuarioId = :uid)")
    suspend fun eliminarPasosDePropietario(uid: String)

    @Query("DELETE FROM actividades WHERE rutinaId IN (SELECT id FROM rutinas WHERE usuarioId = :uid)")
    suspend fun eliminarActividadesDePropietario(uid: String)

    @Query("DELETE FROM rutinas WHERE usuarioId = :uid")
    suspend fun eliminarRutinasDePropietario(uid: String)

    /** Deletes every routine of the owner with its activities and steps. */
    @Transaction
    suspend fun borrarDePropietario(uid: String) {
        // Steps go first and routines last, because both subqueries join through rows removed in
        // the later steps.
        eliminarPasosDePropietario(uid)
        eliminarActividadesDePropietario(uid)
        eliminarRutinasDePropietario(uid)
    }
}
