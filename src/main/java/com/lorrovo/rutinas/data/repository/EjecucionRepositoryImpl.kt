package com.lorrovo.rutinas.data.repository

import com.lorrovo.rutinas.data.local.EjecucionDao
import com.lorrovo.rutinas.data.local.EjecucionEntity
import com.lorrovo.rutinas.data.local.RegistroEventoDao
import com.lorrovo.rutinas.data.local.RegistroEventoEntity
import com.lorrovo.rutinas.data.sync.RoutineFirestoreCodec
import com.lorrovo.rutinas.data.sync.asMap
import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.RegistroEvento
import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.model.RutinaSnapshot
import com.lorrovo.rutinas.domain.model.TipoRutina
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import javax.inject.Inject
import org.json.JSONObject

/**
 * Executions and their events in the same Room database as the routines, under the signed-in uid
 * ("guest" with no session). The snapshot is stored as the routine JSON the other codecs read.
 */
class EjecucionRepositoryImpl @Inject constructor(
    private val ejecuciones: EjecucionDao,
    private val eventos: RegistroEventoDao,
    private val session: SessionProvider
) : EjecucionRepository {
    private fun uid(): String = session.usuarioActual()?.uid ?: "guest"

    override suspend fun actualizar(ejecucion: EjecucionRutina) {
        val snapshot = Rutina(
            id = ejecucion.rutinaId,
            tipo = TipoRutina.PERSONALIZADA,
            nombre = ejecucion.snapshot.nombre,
            salteoHabilitado = ejecucion.snapshot.salteoHabilitado,
            actividades = ejecucion.snapshot.actividades
        )
        val owner = uid()
        ejecuciones.guardar(
            EjecucionEntity(
                ejecucion.id, ejecucion.rutinaId, RoutineFirestoreCodec.encode(snapshot, owner), ejecucion.pasoActualIndex,
                ejecucion.estado, ejecucion.esInvitado, ejecucion.inicioReal, ejecucion.finReal, owner
            )
        )
    }

    override suspend fun registrarEvento(evento: RegistroEvento) {
        eventos.registrar(RegistroEventoEntity(evento.id, evento.ejecucionId, evento.tipo, evento.pasoId, evento.momento))
    }

    override suspend fun obtenerActiva(rutinaId: String): EjecucionRutina? =
        ejecuciones.obtenerActiva(rutinaId, uid())?.let { entity ->
            val rutina = RoutineFirestoreCodec.decode(JSONObject(entity.snapshot).asMap())
            EjecucionRutina(
                entity.id, entity.rutinaId, RutinaSnapshot(rutina.nombre, rutina.salteoHabilitado, rutina.actividades),
                entity.pasoActualIndex, entity.estado, entity.esInvitado, entity.inicioReal, entity.finReal
            )
        }
}
