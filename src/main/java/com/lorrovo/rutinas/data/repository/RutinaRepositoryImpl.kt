/*
 * Keeps routines, with their activities and steps, in a local DAO, and mirrors every local write
 * into a queue of pending changes that SyncWorker sends to Firestore. Writes go to the DAO first,
 * then queue or resolverEliminacionDiferida replace any earlier intent for the same
 * "owner:routineId" key and schedule the worker. Reads stream from the DAO, while a Firestore
 * snapshot listener writes remote copies back into the same tables, so the local flow re-emits
 * them. The session decides the owner uid, and outside registered mode changes stay local only.
 */
package com.lorrovo.rutinas.data.repository

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.data.local.ActividadEntity
import com.lorrovo.rutinas.data.local.CambioPendienteDao
import com.lorrovo.rutinas.data.local.CambioPendienteEntity
import com.lorrovo.rutinas.data.local.PasoEntity
import com.lorrovo.rutinas.data.local.RutinaDao
import com.lorrovo.rutinas.data.local.RutinaEntity
import com.lorrovo.rutinas.data.sync.RoutineFirestoreCodec
import com.lorrovo.rutinas.data.sync.SyncWorker
import com.lorrovo.rutinas.domain.model.Actividad
import com.lorrovo.rutinas.domain.model.EntidadSync
import com.lorrovo.rutinas.domain.model.EstadoRutina
import com.lorrovo.rutinas.domain.model.OperacionSync
import com.lorrovo.rutinas.domain.model.Paso
import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.model.TipoRutina
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class RutinaRepositoryImpl @Inject constructor(
    private val dao: RutinaDao,
    private val session: SessionProvider,
    private val pending: CambioPendienteDao,
    @ApplicationContext private val context: Context
) : RutinaRepository {
    /**
     * Picks the uid stamped on local rows: a tutor's charge if one is set, else the session's own
     * uid, or "guest" with no session. ownerUid differs, as it returns null in those fallback
     * cases.
     */
    private fun uid(): String {
        val s = session.usuarioActual() ?: return "guest"
        return when (s.rol) { Rol.TUTOR -> s.usuarioACargoUid ?: s.uid; Rol.USUARIO -> s.uid }
    }

    /**
     * Runs one query for the activities and one more per activity for its steps, so a routine with
     * 3 activities costs 4 queries.
     */
    private suspend fun toDomain(entity: RutinaEntity) = Rutina(
        entity.id, entity.tipo, entity.nombre, entity.descripcion, entity.dias, entity.horaInicio, entity.estado,
        entity.salteoHabilitado, entity.pendienteEliminacion, entity.version, entity.fechaCreacion, entity.fechaActualizacion,
        dao.obtenerActividades(entity.id).map { a ->
            Actividad(a.id, a.rutinaId, a.nombre, a.orden, a.duracionEstimadaMinutos, dao.obtenerPasos(a.id).map { p ->
                Paso(p.id, p.actividadId, p.nombre, p.orden, p.duracionMinutos, p.pictogramaRef, p.recursoAudio)
            })
        }
    )

    /**
     * Flattens the nested model into row lists, linking each step to its activity id and each
     * activity to the routine id. The routine row gets uid() as its owner.
     */
    private fun entities(r: Rutina): Triple<RutinaEntity, List<ActividadEntity>, List<PasoEntity>> {
        val actividades = r.actividades.map { ActividadEntity(it.id, r.id, it.nombre, it.orden, it.duracionEstimadaMinutos) }
        val pasos = r.actividades.flatMap { a -> a.pasos.map { p -> PasoEntity(p.id, a.id, p.nombre, p.orden, p.duracionMinutos, p.pictogramaRef, p.recursoAudio) } }
        return Triple(RutinaEntity(r.id, r.tipo, r.nombre, r.descripcion, r.dias, r.horaInicio, r.estado, r.salteoHabilitado, r.pendienteEliminacion, r.version, r.fechaCreacion, r.fechaActualizacion, uid()), actividades, pasos)
    }
    /**
     * Local rows are always emitted. The remote listener starts only in registered mode, when the
     * Firebase user matches the session uid and the requested user is either that user or the
     * tutor's charge.
     */
    override fun observarRutinas(usuarioId: String): Flow<List<Rutina>> = channelFlow {
        val localJob = launch { dao.observarRutinas(usuarioId).collect { send(it.map { entity -> toDomain(entity) }) } }
        val current = session.usuarioActual()
        val canObserveRemote = current != null && session.modo() == ModoSesion.REGISTRADO &&
            current.uid == FirebaseAuth.getInstance().currentUser?.uid &&
            (current.uid == usuarioId || (current.rol == Rol.TUTOR && current.usuarioACargoUid == usuarioId))
        val registration = if (canObserveRemote) {
            FirebaseFirestore.getInstance().collection("usuarios").document(usuarioId).collection("rutinas")
                .addSnapshotListener { snapshot, error -> if (snapshot != null) launch {
                    snapshot.documents.forEach { doc ->
                        // Remote copies are skipped while a local change for the same routine is still queued.
                        if (!pending.hasRoutineIntent("$usuarioId:${doc.id}")) runCatching {
                        val map = (doc.data ?: emptyMap<String, Any?>())
                        // A document that fails to decode is skipped by runCatching, and the
                        // remaining documents are still applied.
                        val (r, a, p) = entities(RoutineFirestoreCodec.decode(map))
                        // The owner is overwritten because entities() stamps the session's uid(),
                        // which is not the listened-to user when a tutor is watching a charge.
                        dao.reemplazarRutinaSincronizada(r.copy(ownerUid = usuarioId), a, p)
                        }
                    }
                } }
        } else null
        // Keeps the flow open until the collector cancels, then detaches the Firestore listener
        // and stops the local collection.
        awaitClose { registration?.remove(); localJob.cancel() }
    }

    override suspend fun obtenerPorId(rutinaId: String): Rutina? = dao.obtenerRutina(rutinaId)?.let { toDomain(it) }

    /**
     * A blank id gets a random UUID, and both timestamps are set to now. Old child rows are
     * deleted first, so saving over an existing id leaves no stale activities or steps.
     */
    override suspend fun crear(rutina: Rutina): Rutina {
        val nueva = rutina.copy(
            id = rutina.id.ifBlank { UUID.randomUUID().toString() },
            fechaCreacion = Instant.now(),
            fechaActualizacion = Instant.now()
        )
        val (r, a, p) = entities(nueva)
        dao.eliminarPasosDeRutina(nueva.id)
        dao.eliminarActividadesDeRutina(nueva.id)
        dao.guardarRutinaCompleta(r, a, p)
        queue(nueva, OperacionSync.UPSERT)
        return nueva
    }

    override suspend fun actualizar(rutina: Rutina): Rutina {
        // Bumps the version, for example from 3 to 4, and refreshes only fechaActualizacion,
        // keeping fechaCreacion.
        val actualizada = rutina.copy(version = rutina.version + 1, fechaActualizacion = Instant.now())
        val (r, a, p) = entities(actualizada)
        dao.eliminarPasosDeRutina(actualizada.id)
        dao.eliminarActividadesDeRutina(actualizada.id)
        dao.guardarRutinaCompleta(r, a, p)
        queue(actualizada, OperacionSync.UPSERT)
        return actualizada
    }

    override suspend fun duplicar(rutinaId: String): Rutina {
        // Throws IllegalArgumentException when the routine does not exist locally.
        val original = requireNotNull(obtenerPorId(rutinaId))
        // The copy is always PERSONALIZADA and named, for example, "Mañana (copia)". Its activities
        // and steps get new ids, so saving it leaves the original's rows alone.
        val copiaId = UUID.randomUUID().toString()
        return crear(original.copy(id = copiaId, nombre = "${original.nombre} (copia)", tipo = TipoRutina.PERSONALIZADA,
            actividades = original.actividades.map { actividad ->
                val actividadId = UUID.randomUUID().toString()
                actividad.copy(id = actividadId, rutinaId = copiaId, pasos = actividad.pasos.map { it.copy(id = UUID.randomUUID().toString(), actividadId = actividadId) })
            }))
    }

    override suspend fun cambiarEstado(rutinaId: String, estado: EstadoRutina) {
        // Goes through actualizar, so a state change also bumps the version and queues an UPSERT.
        actualizar(requireNotNull(obtenerPorId(rutinaId)).copy(estado = estado))
    }

    override suspend fun eliminar(rutinaId: String) {
        if (obtenerPorId(rutinaId) == null) return
        // An unknown id does nothing. A routine with an active execution is only flagged as
        // pending deletion, and its rows stay in place.
        if (dao.tieneEjecucionActiva(rutinaId)) dao.marcarPendienteEliminacion(rutinaId) else resolverEliminacionDiferida(rutinaId)
    }

    /**
     * Deletes steps, then activities, then the routine row. When there is an owner, earlier queued
     * intents are dropped and a single DELETE is queued, with a payload holding just the id and
     * owner.
     */
    override suspend fun resolverEliminacionDiferida(rutinaId: String) {
        val entity = dao.obtenerRutina(rutinaId) ?: return
        val owner = ownerUid()
        dao.eliminarPasosDeRutina(rutinaId)
        dao.eliminarActividadesDeRutina(rutinaId)
        dao.eliminarRutina(entity)
        if (owner != null) {
            pending.removeRoutineIntents("$owner:$rutinaId")
            pending.encolar(CambioPendienteEntity(UUID.randomUUID().toString(), EntidadSync.RUTINA, "$owner:$rutinaId", OperacionSync.DELETE, """{"id":"$rutinaId","ownerUid":"$owner"}""", Instant.now()))
            SyncWorker.enqueue(context)
        }
    }

    /**
     * Returns null with no session, outside registered mode, or for a tutor with no charge. Any of
     * these stops remote queueing.
     */
    private fun ownerUid(): String? {
        val s = session.usuarioActual() ?: return null
        if (session.modo() != ModoSesion.REGISTRADO) return null
        return when(s.rol){ Rol.TUTOR -> s.usuarioACargoUid; Rol.USUARIO -> s.uid }
    }

    /**
     * Dropping earlier intents keeps one change per routine, so two edits made before a sync leave
     * a single UPSERT with the latest encoding. This same key is what the snapshot listener checks
     * before applying a remote copy.
     */
    private suspend fun queue(routine: Rutina, operation: OperacionSync) {
        val owner = ownerUid() ?: return
        val logicalIdentity = "$owner:${routine.id}"
        pending.removeRoutineIntents(logicalIdentity)
        pending.encolar(CambioPendienteEntity(UUID.randomUUID().toString(), EntidadSync.RUTINA, logicalIdentity, operation, RoutineFirestoreCodec.encode(routine, owner), Instant.now()))
        SyncWorker.enqueue(context)
    }
}
