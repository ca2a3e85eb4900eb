/*
 * Extends the frontend EjecucionDao with per-user queries on ejecuciones. They find the latest run
 * that is not finished and not a guest run, and delete a user's runs together with their
 * registros_evento rows. borrarPara runs both deletes in one transaction, so a failure leaves
 * neither table changed.
 */
package com.lorrovo.rutinas.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface EjecucionDao : com.lorrovo.frontend.features.rutinas.data.local.EjecucionDao {
    /** The user's latest execution that is neither finished nor a guest run. */
    @Query("SELECT * FROM ejecuciones WHERE usuarioId = :uid AND estado != 'FINALIZADA' AND esInvitado = 0 ORDER BY inicioReal DESC LIMIT 1")
    suspend fun obtenerPendienteDeReanudar(uid: String): EjecucionEntity?

    @Query("SELECT EXISTS(SELECT 1 FROM ejecuciones WHERE usuarioId = :uid AND estado != 'FINALIZADA' AND esInvitado = 0)")
    suspend fun tienePendienteDeReanudar(uid: String): Boolean

    @Query("DELETE FROM registros_evento WHERE ejecucionId IN (SELECT id FROM ejecuciones WHERE usuarioId = :uid)")
    suspend fun borrarEventosDe(uid: String)

    @Query("DELETE FROM ejecuciones WHERE usuarioId = :uid")
    suspend fun borrarEjecucionesDe(uid: String)

    /** Deletes the user's executions and their events. */
    @Transaction
    suspend fun borrarPara(uid: String) {
        // Events go first because their subquery finds run ids through usuarioId; deleting the
        // runs first would leave those events unmatched and in place.
        borrarEventosDe(uid)
        borrarEjecucionesDe(uid)
    }
}
