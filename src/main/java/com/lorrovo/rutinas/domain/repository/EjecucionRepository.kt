package com.lorrovo.rutinas.domain.repository

import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.RegistroEvento

interface EjecucionRepository {
    suspend fun actualizar(ejecucion: EjecucionRutina)
    suspend fun registrarEvento(evento: RegistroEvento)

    /** The execution of this routine that is still running or paused, if any. */
    suspend fun obtenerActiva(rutinaId: String): EjecucionRutina?
}
