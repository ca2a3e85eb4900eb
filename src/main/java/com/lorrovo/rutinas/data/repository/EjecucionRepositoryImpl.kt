package com.lorrovo.rutinas.data.repository

import com.lorrovo.frontend.features.rutinas.data.local.EventoEjecucionEntity
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.data.sync.RoutineFirestoreCodec
import com.lorrovo.rutinas.data.sync.asMap
import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.EstadoEjecucion
import com.lorrovo.rutinas.domain.model.RegistroEvento
import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.model.RutinaSnapshot
import com.lorrovo.rutinas.domain.model.TipoRutina
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import java.time.Instant
import javax.inject.Inject
import org.json.JSONObject

/**
 * Executions and their events in the tables the frontend's EjecucionManager uses, under the
 * signed-in uid (the guest row without a session). The snapshot is stored as the routine JSON both
 * codecs read, and finReal holds the time of the last change until the run is finished.
 */
class EjecucionRepositoryImpl @Inject constructor(
    private val database: RutinaDatabase,
    private val session: SessionProvider
) : EjecucionRepository {
    private fun uid(): String? = session.usuarioActual()?.uid

    override suspend fun actualizar(ejecucion: EjecucionRutina) {
        val snapshot = Rutina(
            id = ejecucion.rutinaId,
            tipo = TipoRutina.PERSONALIZADA,
            nombre = ejecucion.snapshot.nombre,
            salteoHabilitado = ejecucion.snapshot.salteoHabilitado,
            actividades = ejecucion.snapshot.actividades
        )
        val owner = uid()
        database.ejecucionDao().guardar(
            ejecucion.id, owner, ejecucion.rutinaId, RoutineFirestoreCodec.encode(snapshot, owner ?: "guest"),
            ejecucion.pasoActualIndex, ejecucion.estado.name, ejecucion.esInvitado, ejecucion.inicioReal.toEpochMilli(),
            (ejecucion.finReal ?: Instant.now()).toEpochMilli()
        )
    }

    override suspend fun registrarEvento(evento: RegistroEvento) {
        database.ejecucionDao().guardarEvento(
            EventoEjecucionEntity(evento.id, evento.ejecucionId, evento.tipo.name, evento.pasoId, evento.momento.toEpochMilli())
        )
    }

    override suspend fun obtenerActiva(rutinaId: String): EjecucionRutina? =
        database.ejecucionDao().ejecucionActiva(uid())?.takeIf { it.rutinaId == rutinaId }?.let { entity ->
            val rutina = RoutineFirestoreCodec.decode(JSONObject(entity.snapshotJson).asMap())
            EjecucionRutina(
                entity.ejecucionId, entity.rutinaId, RutinaSnapshot(rutina.nombre, rutina.salteoHabilitado, rutina.actividades),
                entity.pasoActual, EstadoEjecucion.valueOf(entity.estado), entity.esInvitado, Instant.ofEpochMilli(entity.startedAt)
            )
        }
}
