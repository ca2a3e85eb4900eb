/*
 * Keeps a Room cache of routines in step with Firestore documents stored under
 * usuarios/{owner}/rutinas. Reading goes to the server when online, mirrors the result into Room
 * in one transaction, and falls back to the Room DAOs when offline. Most mutations follow the same
 * order: resolve the managed owner from the session, refuse when offline, read the current server
 * document, derive a new Rutina, and pass it to guardar. guardar writes through
 * FirestoreRestMutations, reconciles uncertain outcomes by rereading the server, and caches the
 * confirmed form locally. Local writes always replace a routine's steps, activities and row
 * together.
 */
package com.lorrovo.frontend.features.rutinas.data

import androidx.room.withTransaction
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.lorrovo.frontend.core.auth.Rol
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.core.network.ConnectivityMonitor
import com.lorrovo.frontend.core.network.ConnectivityState
import com.lorrovo.frontend.features.rutinas.data.local.RutinaDatabase
import com.lorrovo.frontend.features.rutinas.data.local.toDomain
import com.lorrovo.frontend.features.rutinas.data.local.toEntities
import com.lorrovo.frontend.features.rutinas.data.remote.FirestoreRestMutations
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.data.remote.RutinaFirestoreCodec
import com.lorrovo.frontend.features.rutinas.data.templates.RoutineTemplateCatalog
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.EstadoRutina
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.await
import java.util.UUID

/**
 * The templates catalog is optional; when it is null, plantilla returns null, so duplicating or
 * customising an id that is not in Firestore ends in a 404.
 */
class RutinasRepository(
    private val database: RutinaDatabase,
    private val firestore: FirebaseFirestore,
    private val mutations: FirestoreRestMutations,
    private val session: SessionProvider,
    private val connectivity: ConnectivityMonitor,
    private val templates: RoutineTemplateCatalog? = null,
) {
    fun observarConectividad(): Flow<ConnectivityState> = connectivity.observe()
    /**
     * When this flag is true, listar skips purging routines pending deletion, guardar returns
     * Uncertain without reconciling, and eliminar deletes directly even with an active execution.
     */
    val usesNotificationApi: Boolean get() = mutations.usesNotificationApi

    suspend fun archivar(routineId: String): MutationResult {
        val ownerUid = managedOwnerUid()
        if (ownerUid.isNullOrBlank()) {
            return MutationResult.Rejected(403, "Esta cuenta no tiene permiso para archivar rutinas.")
        }
        // Permission is checked before connectivity, so an account without a managed owner gets
        // 403 even while offline.
        if (connectivity.current() != ConnectivityState.ONLINE) return MutationResult.Offline

        val current = runCatching {
            firestore.collection("usuarios").document(ownerUid).collection("rutinas")
                .document(routineId).get(Source.SERVER).await()
        }.getOrElse { return MutationResult.Uncertain }
        if (!current.exists()) return MutationResult.Rejected(404, "La rutina ya no existe.")
        // An already archived routine returns Confirmed(200) without writing, so repeated archive
        // calls do not bump fechaActualizacion.
        if (current.getString("estado") == EstadoRutina.ARCHIVADA.name) {
            return MutationResult.Confirmed(200)
        }
        val routine = RutinaFirestoreCodec.decode(current, ownerUid)
            .copy(estado = EstadoRutina.ARCHIVADA)
        return guardar(routine)
    }

    suspend fun listar(): RutinasResult<List<Rutina>> {
        val sesion = session.usuarioActual()
            ?: return RutinasResult.Failure(
                "Iniciá sesión desde Cuenta para crear tus rutinas, o probá una plantilla.",
            )
        // Owner resolution here uses the session directly rather than managedOwnerUid, so a linked
        // user without permission to create routines can still list their own; a tutor with no
        // linked user gets an empty list flagged as local cache.
        val ownerUid = (if (sesion.rol == Rol.TUTOR) sesion.usuarioACargoUid else sesion.uid)
            ?: return RutinasResult.Success(emptyList(), enCacheLocal = true)

        // Offline path: each cached routine is rebuilt with two extra DAO queries (activities,
        // then steps); any failure while reading becomes a Failure rather than a partial list.
        if (connectivity.current() != ConnectivityState.ONLINE) {
            return runCatching {
                val dao = database.rutinaDao()
                val rutinas = dao.listarPorOwner(ownerUid).map { rutinaEntity ->
                    rutinaEntity.toDomain(
                        dao.actividades(rutinaEntity.id),
                        dao.pasos(rutinaEntity.id),
                    )
                }
                RutinasResult.Success(rutinas, enCacheLocal = true)
            }.getOrElse { RutinasResult.Failure("No se pudieron cargar las rutinas guardadas.") }
        }

        // Any exception from the server read, the sync transaction or the purge below turns the
        // whole call into a Failure.
        return try {
            val remotas = firestore.collection("usuarios").document(ownerUid).collection("rutinas")
                .get(Source.SERVER).await().documents.map { RutinaFirestoreCodec.decode(it, ownerUid) }
            val remotasIds = remotas.mapTo(HashSet()) { it.id }
            // Reemplaza la copia local por la remota en una sola transacción.
            database.withTransaction { listarYSincronizar(ownerUid, remotas, remotasIds) }
            // Routines flagged pendienteEliminacion are purged only when the notification API is
            // off and no local execution is active. Only deletions that come back Confirmed remove
            // the local copy and drop the routine from the returned list; for example, 3 flagged
            // routines with one active execution and one Rejected delete leave 2 of them in the
            // result.
            val borradas = remotas
                .filter { it.pendienteEliminacion }
                .filterNot { mutations.usesNotificationApi }
                .mapNotNull { rutina ->
                if (database.ejecucionDao().tieneActiva(rutina.id)) {
                    null
                } else {
                    (mutations.delete(ownerUid, rutina.id, acceptedTemporaryFailure = true) as? MutationResult.Confirmed)?.let {
                        borrarLocal(rutina.id)
                        rutina
                    }
                }
            }.map { it.id }.toSet()
            RutinasResult.Success(remotas.filterNot { it.id in borradas })
        } catch (e: Exception) {
            RutinasResult.Failure("No se pudieron consultar las rutinas. Revisá tu sesión y permisos.")
        }
    }

    suspend fun guardar(rutina: Rutina): MutationResult {
        if (managedOwnerUid() != rutina.ownerUid) {
            return MutationResult.Rejected(403, "Esta cuenta no tiene permiso para gestionar la rutina.")
        }
        if (connectivity.current() != ConnectivityState.ONLINE) {
            return MutationResult.Offline
        }
        // Only fechaActualizacion is stamped here; version is sent unchanged. A fresh changeId
        // makes every put distinct, even when the content is identical.
        val versionada = rutina.copy(fechaActualizacion = System.currentTimeMillis())
        val result = mutations.put(
            ownerUid = versionada.ownerUid,
            routineId = versionada.id,
            document = mapOf(
                "id" to rutina.id,
                "ownerUid" to rutina.ownerUid,
                "tipo" to rutina.tipo,
                "nombre" to rutina.nombre,
                "descripcion" to rutina.descripcion,
                "dias" to rutina.dias,
                "horaInicio" to rutina.horaInicio,
                "estado" to rutina.estado.name,
                "salteoHabilitado" to rutina.salteoHabilitado,
                "pendienteEliminacion" to rutina.pendienteEliminacion,
                "version" to rutina.version,
                "fechaCreacion" to versionada.fechaCreacion,
                "fechaActualizacion" to versionada.fechaActualizacion,
                "actividades" to versionada.actividades.map { actividad ->
                    mapOf(
                        "id" to actividad.id,
                        "nombre" to actividad.nombre,
                        "orden" to actividad.orden,
                        "duracionEstimadaMinutos" to actividad.duracionEstimadaMinutos,
                        "pasos" to actividad.pasos.map { paso ->
                            mapOf(
                                "id" to paso.id,
                                "nombre" to paso.nombre,
                                "orden" to paso.orden,
                                "duracionMinutos" to paso.duracionMinutos,
                                "pictogramaRef" to paso.pictogramaRef,
                                "recursoAudio" to paso.recursoAudio,
                            )
                        },
                    )
                },
                "changeId" to UUID.randomUUID().toString(),
            ),
            acceptedTemporaryFailure = true,
        )
        // An Uncertain write is reconciled against versionada, the exact content sent, unless the
        // notification API is in use, in which case the caller gets Uncertain as is.
        if (result is MutationResult.Uncertain) {
            if (mutations.usesNotificationApi) return result
            return reconciliarEscritura(versionada)
        }
        // Rejected, Offline and other non-confirmed results leave the local cache untouched.
        if (result !is MutationResult.Confirmed) return result
        // After a confirmed write the server copy is reread so the cache holds the server's
        // decoded form; if the reread fails or the document is missing, the locally built
        // versionada is cached instead.
        val remoto = runCatching {
            firestore.collection("usuarios").document(versionada.ownerUid).collection("rutinas")
                .document(versionada.id).get(Source.SERVER).await()
        }.getOrNull()
        val cache = remoto?.takeIf { it.exists() }
            ?.let { RutinaFirestoreCodec.decode(it, versionada.ownerUid) }
            ?: versionada
        database.withTransaction { guardarConfirmado(cache) }
        return result
    }

    /** Tras un resultado incierto, lee la rutina del servidor y solo la confirma si coincide con la esperada. */
    private suspend fun reconciliarEscritura(expected: Rutina): MutationResult {
        val snapshot = try {
            firestore.collection("usuarios").document(expected.ownerUid).collection("rutinas")
                .document(expected.id).get(Source.SERVER).await()
        } catch (e: Exception) {
            return MutationResult.Uncertain
        }
        if (!snapshot.exists()) {
            return MutationResult.Rejected(404, "Firestore no confirmó la rutina. Revisá antes de volver a intentar.")
        }
        val remota = RutinaFirestoreCodec.decode(snapshot, expected.ownerUid)
        // The remote timestamp is replaced with the expected one before the data-class comparison,
        // so fechaActualizacion is left out of the equality check and any other differing field
        // yields 409.
        val actual = remota.copy(fechaActualizacion = expected.fechaActualizacion)
        if (actual != expected) {
            return MutationResult.Rejected(409, "Firestore conserva otra versión. Revisá la rutina antes de reintentar.")
        }
        // The cache stores remota with the server's own timestamp, not the adjusted copy used for
        // the comparison.
        database.withTransaction { reconciliarActual(remota) }
        return MutationResult.Confirmed(200)
    }

    suspend fun duplicar(routineId: String): MutationResult {
        val ownerUid = managedOwnerUid()
        if (ownerUid.isNullOrBlank()) {
            return MutationResult.Rejected(403, "Esta cuenta no tiene permiso para duplicar rutinas.")
        }
        if (connectivity.current() != ConnectivityState.ONLINE) return MutationResult.Offline
        // A failed read returns Uncertain, while a missing document falls back to a bundled
        // template with the same id.
        val current = runCatching {
            firestore.collection("usuarios").document(ownerUid).collection("rutinas")
                .document(routineId).get(Source.SERVER).await()
        }.getOrElse { return MutationResult.Uncertain }
        // Bundled templates live in the app, not in Firestore.
        val original = if (current.exists()) RutinaFirestoreCodec.decode(current, ownerUid)
        else plantilla(routineId, ownerUid) ?: return MutationResult.Rejected(404, "La rutina ya no existe.")
        val now = System.currentTimeMillis()
        // Every id is regenerated (routine, each activity, each step) so the copy shares no keys
        // with the original, locally or remotely. estado, dias and horaInicio carry over, so
        // duplicating an archived routine produces an archived copy.
        val clone = original.copy(
            id = UUID.randomUUID().toString(),
            tipo = "PERSONALIZADA",
            nombre = "Copia de ${original.nombre}",
            pendienteEliminacion = false,
            version = 1,
            fechaCreacion = now,
            fechaActualizacion = now,
            actividades = original.actividades.map { actividad ->
                actividad.copy(
                    id = UUID.randomUUID().toString(),
                    pasos = actividad.pasos.map { it.copy(id = UUID.randomUUID().toString()) },
                )
            },
        )
        // The clone keeps the original's ownerUid, which was decoded or copied as the managed
        // owner, so the ownership check in guardar passes.
        return guardar(clone)
    }

    suspend fun personalizarPlantilla(
        routineId: String,
        nombre: String,
        descripcion: String?,
        dias: List<Int>,
        horaInicio: String?,
        actividades: List<Actividad>,
    ): MutationResult {
        val ownerUid = managedOwnerUid()
        if (ownerUid.isNullOrBlank()) {
            return MutationResult.Rejected(403, "Esta cuenta no tiene permiso para personalizar plantillas.")
        }
        if (connectivity.current() != ConnectivityState.ONLINE) return MutationResult.Offline
        val current = runCatching {
            firestore.collection("usuarios").document(ownerUid).collection("rutinas")
                .document(routineId).get(Source.SERVER).await()
        }.getOrElse { return MutationResult.Uncertain }
        // A stored document may only be customised while its tipo is still COPIA_PLANTILLA;
        // otherwise the caller's listing is stale and gets 409.
        val base = if (current.exists()) {
            if (current.getString("tipo") != "COPIA_PLANTILLA") {
                return MutationResult.Rejected(
                    409,
                    "La rutina ya no es una plantilla. Actualizá el listado e intentá de nuevo.",
                )
            }
            RutinaFirestoreCodec.decode(current, ownerUid)
        } else {
            plantilla(routineId, ownerUid) ?: return MutationResult.Rejected(404, "La plantilla ya no existe.")
        }
        val now = System.currentTimeMillis()
        // Activities come from the caller's list, not from the base, and get fresh ids. The name
        // is trimmed, and a blank description becomes null. The result is always ACTIVA.
        val clone = base.copy(
            id = UUID.randomUUID().toString(),
            tipo = "PERSONALIZADA",
            nombre = nombre.trim(),
            descripcion = descripcion?.trim()?.ifBlank { null },
            dias = dias,
            horaInicio = horaInicio,
            estado = EstadoRutina.ACTIVA,
            pendienteEliminacion = false,
            version = 1,
            fechaCreacion = now,
            fechaActualizacion = now,
            actividades = actividades.map { actividad ->
                actividad.copy(
                    id = UUID.randomUUID().toString(),
                    pasos = actividad.pasos.map { it.copy(id = UUID.randomUUID().toString()) },
                )
            },
        )
        return guardar(clone)
    }

    suspend fun cambiarEstado(routineId: String, active: Boolean): MutationResult {
        val ownerUid = managedOwnerUid()
        if (ownerUid.isNullOrBlank()) {
            return MutationResult.Rejected(403, "Esta cuenta no tiene permiso para cambiar el estado.")
        }
        if (connectivity.current() != ConnectivityState.ONLINE) return MutationResult.Offline
        val current = runCatching {
            firestore.collection("usuarios").document(ownerUid).collection("rutinas")
                .document(routineId).get(Source.SERVER).await()
        }.getOrElse { return MutationResult.Uncertain }
        if (!current.exists()) return MutationResult.Rejected(404, "La rutina ya no existe.")
        // Archived routines cannot be reactivated or deactivated here; they are rejected with 409
        // before any write.
        if (current.getString("estado") == EstadoRutina.ARCHIVADA.name) {
            return MutationResult.Rejected(409, "La política de archivado todavía está pendiente de definición.")
        }
        val routine = RutinaFirestoreCodec.decode(current, ownerUid)
            .copy(estado = if (active) EstadoRutina.ACTIVA else EstadoRutina.INACTIVA)
        return guardar(routine)
    }

    suspend fun eliminar(routineId: String): MutationResult {
        val ownerUid = managedOwnerUid()
        if (ownerUid.isNullOrBlank()) {
            return MutationResult.Rejected(403, "Esta cuenta no tiene permiso para eliminar rutinas.")
        }
        if (connectivity.current() != ConnectivityState.ONLINE) return MutationResult.Offline
        // With a local active execution, and the notification API off, the routine is soft-deleted
        // by saving it with pendienteEliminacion set. A Confirmed save is reported as
        // PendingDeletion, and a later listar performs the actual delete.
        return if (!mutations.usesNotificationApi && database.ejecucionDao().tieneActiva(routineId)) {
            // Con una ejecución activa, la rutina se marca como pendiente de eliminación en vez de borrarse.
            val current = runCatching {
                firestore.collection("usuarios").document(ownerUid).collection("rutinas")
                    .document(routineId).get(Source.SERVER).await()
            }.getOrElse { return MutationResult.Uncertain }
            if (!current.exists()) return MutationResult.Rejected(404, "La rutina ya no existe.")
            val routine = RutinaFirestoreCodec.decode(current, ownerUid)
                .copy(pendienteEliminacion = true)
            guardar(routine).let { if (it is MutationResult.Confirmed) MutationResult.PendingDeletion else it }
        } else {
            // Hard delete: the local copy is dropped only when the server confirms, so a Rejected
            // or Uncertain delete keeps the cached routine.
            mutations.delete(ownerUid, routineId, acceptedTemporaryFailure = true).also {
                if (it is MutationResult.Confirmed) borrarLocal(routineId)
            }
        }
    }

    /** Lee la rutina del servidor tras un resultado incierto; el valor es null si ya no existe. */
    suspend fun leerTrasResultadoIncierto(routineId: String): RutinasResult<Rutina?> {
        val sesion = session.usuarioActual() ?: return RutinasResult.Failure("Sesión no disponible")
        // The owner is resolved the same way as in listar, so this read works even when
        // managedOwnerUid would refuse mutations. The exception's message is surfaced when it has
        // one.
        val ownerUid = (if (sesion.rol == Rol.TUTOR) sesion.usuarioACargoUid else sesion.uid)
            ?: return RutinasResult.Failure("No hay vínculo de usuario a cargo")
        return try {
            val snapshot = firestore.collection("usuarios").document(ownerUid).collection("rutinas")
                .document(routineId).get(Source.SERVER).await()
            if (snapshot.exists()) {
                RutinasResult.Success(RutinaFirestoreCodec.decode(snapshot, ownerUid))
            } else {
                RutinasResult.Success(null)
            }
        } catch (e: Exception) {
            RutinasResult.Failure(e.message ?: "No se pudo consultar Firestore")
        }
    }

    /** A bundled template with this id, as a routine of ownerUid. */
    private fun plantilla(routineId: String, ownerUid: String): Rutina? =
        templates?.load()?.firstOrNull { it.id == routineId }?.copy(ownerUid = ownerUid)

    private suspend fun guardarConfirmado(confirmed: Rutina) {
        // Callers wrap this in database.withTransaction, so the delete-and-insert in guardarLocal
        // is applied as one unit.
        guardarLocal(confirmed)
    }

    private suspend fun listarYSincronizar(
        ownerUid: String,
        routines: List<Rutina>,
        remoteIds: HashSet<String>,
    ) {
        // Local rows of this owner missing from the server are deleted, then every remote routine
        // is rewritten. Because listar runs this inside a transaction, a failure leaves the
        // previous cache intact.
        database.rutinaDao().listarPorOwner(ownerUid)
            .filter { it.id !in remoteIds }
            .forEach { borrarLocal(it.id) }
        routines.forEach { guardarLocal(it) }
    }

    private suspend fun reconciliarActual(actual: Rutina) {
        guardarLocal(actual)
    }

    /** Drops the local copy of the routine with its activities and steps. */
    private suspend fun borrarLocal(routineId: String) {
        val dao = database.rutinaDao()
        // Steps, then activities, then the routine row: the reverse of the order in which
        // guardarLocal inserts them.
        dao.borrarPasos(routineId)
        dao.borrarActividades(routineId)
        dao.borrar(routineId)
    }

    /** Reemplaza la copia local de la rutina junto con sus actividades y pasos. */
    private suspend fun guardarLocal(routine: Rutina) {
        val dao = database.rutinaDao()
        val (rutina, actividades, pasos) = routine.toEntities()
        // Old steps and activities are cleared first so that children removed from the routine do
        // not linger in the cache. Empty lists are skipped rather than passed to the insert calls.
        dao.borrarPasos(routine.id)
        dao.borrarActividades(routine.id)
        dao.guardarRutina(rutina)
        if (actividades.isNotEmpty()) dao.guardarActividades(actividades)
        if (pasos.isNotEmpty()) dao.guardarPasos(pasos)
    }

    private fun managedOwnerUid(): String? {
        val sesion = session.usuarioActual() ?: return null
        // Returns null without a session, and for a tutor with no linked user. A user linked to a
        // tutor manages their own routines only when puedeCrearRutinas is set; an unlinked user
        // always manages their own uid.
        return when (sesion.rol) {
            Rol.TUTOR -> sesion.usuarioACargoUid
            Rol.USUARIO -> {
                val vinculado = !sesion.tutorVinculadoUid.isNullOrBlank()
                // Con tutor vinculado, el usuario solo gestiona rutinas si tiene permiso para crearlas.
                if (vinculado && !sesion.puedeCrearRutinas) null else sesion.uid
            }
        }
    }
}
