/*
 * Room queries over the rutinas, actividades and pasos tables, with routines filtered by owner
 * through the usuarioId column. Inserts replace rows with a conflicting key and map the frontend
 * data classes onto the shared database's entity classes.
 */
package com.lorrovo.frontend.features.rutinas.data.local

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** The frontend's reads and writes of the routine tables. */
interface RutinaDao {
    @Query("SELECT * FROM rutinas WHERE usuarioId = :ownerUid")
    suspend fun listarPorOwner(ownerUid: String): List<RutinaEntity>

    /**
     * Room re-emits this list whenever the queried table changes.
     */
    @Query("SELECT * FROM rutinas WHERE usuarioId = :ownerUid")
    fun observarPorOwner(ownerUid: String): Flow<List<RutinaEntity>>

    @Query("SELECT * FROM rutinas WHERE id = :id")
    suspend fun buscar(id: String): RutinaEntity?

    @Query("SELECT * FROM actividades WHERE rutinaId = :rutinaId ORDER BY orden")
    suspend fun actividades(rutinaId: String): List<ActividadEntity>

    /**
     * Ordered only by orden, so steps of different activities interleave when their orders repeat.
     */
    @Query("SELECT * FROM pasos WHERE actividadId IN (SELECT id FROM actividades WHERE rutinaId = :rutinaId) ORDER BY orden")
    suspend fun pasos(rutinaId: String): List<PasoEntity>

    /**
     * The subquery needs the activity rows, so this must run before borrarActividades.
     */
    @Query("DELETE FROM pasos WHERE actividadId IN (SELECT id FROM actividades WHERE rutinaId = :rutinaId)")
    suspend fun borrarPasos(rutinaId: String)

    @Query("DELETE FROM actividades WHERE rutinaId = :rutinaId")
    suspend fun borrarActividades(rutinaId: String)

    @Query("DELETE FROM rutinas WHERE id = :id")
    suspend fun borrar(id: String)

    /**
     * entity names the table class; the frontend data class supplies the column values.
     */
    @Insert(entity = com.lorrovo.rutinas.data.local.RutinaEntity::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardarRutina(rutina: RutinaEntity)

    @Insert(entity = com.lorrovo.rutinas.data.local.ActividadEntity::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardarActividades(actividades: List<ActividadEntity>)

    @Insert(entity = com.lorrovo.rutinas.data.local.PasoEntity::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardarPasos(pasos: List<PasoEntity>)
}
