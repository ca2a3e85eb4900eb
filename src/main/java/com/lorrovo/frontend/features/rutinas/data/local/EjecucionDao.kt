package com.lorrovo.frontend.features.rutinas.data.local

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The frontend's reads and writes of executions and their events. The owner column is NOT NULL,
 * so a guest execution (no owner) is stored under "guest", the key the routine tables use for a
 * session without a user.
 */
interface EjecucionDao {
    suspend fun guardar(ejecucion: EjecucionEntity) = guardar(
        ejecucion.ejecucionId, ejecucion.ownerUid, ejecucion.rutinaId, ejecucion.snapshotJson,
        ejecucion.pasoActual, ejecucion.estado, ejecucion.esInvitado, ejecucion.startedAt, ejecucion.updatedAt,
    )

    @Query(
        "INSERT OR REPLACE INTO ejecuciones (id, usuarioId, rutinaId, snapshot, pasoActualIndex, estado, esInvitado, inicioReal, finReal) " +
            "VALUES (:id, COALESCE(:ownerUid, 'guest'), :rutinaId, :snapshot, :pasoActual, :estado, :esInvitado, :startedAt, :updatedAt)"
    )
    suspend fun guardar(
        id: String, ownerUid: String?, rutinaId: String, snapshot: String, pasoActual: Int,
        estado: String, esInvitado: Boolean, startedAt: Long, updatedAt: Long,
    )

    @Query("SELECT * FROM ejecuciones WHERE id = :id")
    suspend fun buscar(id: String): EjecucionEntity?

    /** The latest execution of this owner that is not finished; a null owner means the guest. */
    @Query("SELECT * FROM ejecuciones WHERE usuarioId = COALESCE(:ownerUid, 'guest') AND estado != 'FINALIZADA' ORDER BY inicioReal DESC LIMIT 1")
    suspend fun ejecucionActiva(ownerUid: String?): EjecucionEntity?

    @Query("SELECT * FROM registros_evento WHERE ejecucionId = :ejecucionId ORDER BY momento")
    suspend fun eventos(ejecucionId: String): List<EventoEjecucionEntity>

    @Insert(entity = com.lorrovo.rutinas.data.local.RegistroEventoEntity::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardarEvento(evento: EventoEjecucionEntity)

    @Query("DELETE FROM ejecuciones WHERE esInvitado = 1")
    suspend fun limpiarInvitado()

    @Query("SELECT EXISTS(SELECT 1 FROM ejecuciones WHERE rutinaId = :rutinaId AND estado != 'FINALIZADA')")
    suspend fun tieneActiva(rutinaId: String): Boolean

    @Query("SELECT * FROM ejecuciones WHERE usuarioId = :ownerUid ORDER BY inicioReal DESC")
    suspend fun paraSincronizar(ownerUid: String): List<EjecucionEntity>
}
