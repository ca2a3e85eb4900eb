/*
 * Routine storage: observarRutinas streams a user's routines, and the suspend calls read, create,
 * edit, duplicate, change state and delete by id.
 */
package com.lorrovo.rutinas.domain.repository

import com.lorrovo.rutinas.domain.model.EstadoRutina
import com.lorrovo.rutinas.domain.model.Rutina
import kotlinx.coroutines.flow.Flow

interface RutinaRepository {
    fun observarRutinas(usuarioId: String): Flow<List<Rutina>>
    suspend fun obtenerPorId(rutinaId: String): Rutina?
    suspend fun crear(rutina: Rutina): Rutina
    suspend fun actualizar(rutina: Rutina): Rutina
    suspend fun duplicar(rutinaId: String): Rutina
    suspend fun cambiarEstado(rutinaId: String, estado: EstadoRutina)
    suspend fun eliminar(rutinaId: String)
    /**
     * FinalizarEjecucionUseCase calls this after a run ends, and only for routines flagged
     * pendienteEliminacion.
     */
    suspend fun resolverEliminacionDiferida(rutinaId: String)
}
