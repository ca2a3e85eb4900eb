/*
 * Syncs routines and summaries in both directions between the local Room database and Firestore
 * for one signed-in account. `doWork` first pushes queued RUTINA and RESUMEN outbox entries to
 * `usuarios/{owner}/rutinas` or `resumenes`, deleting each entry only after Firestore confirms the
 * write. It then pulls every remote routine of the owner and overwrites the local copy, unless a
 * local intent is still pending for it. Both phases require the app session uid and the Firebase
 * Auth uid to match the uid captured at the start. `enqueue` chains runs under one unique name and
 * requires a network. `asMap` turns org.json trees into plain maps that Firestore can store.
 */
package com.lorrovo.rutinas.data.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.data.local.ActividadEntity
import com.lorrovo.rutinas.data.local.PasoEntity
import com.lorrovo.rutinas.data.local.RutinaEntity
import com.lorrovo.rutinas.domain.model.EntidadSync
import com.lorrovo.rutinas.domain.model.OperacionSync
import com.lorrovo.rutinas.domain.port.Rol
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

class SyncWorker(
    context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext,
            SyncWorkerDependencies::class.java
        )
        // With no session there is nothing to sync; returning success avoids a retry loop.
        val expectedUid = entryPoint.session().usuarioActual()?.uid ?: return Result.success()
        // If Firebase Auth holds no user or a different user, the run ends without touching either
        // store.
        if (FirebaseAuth.getInstance().currentUser?.uid != expectedUid) return Result.success()
        val database = entryPoint.database()
        val firestore = FirebaseFirestore.getInstance()

        return try {
            // Push: propagar cambios pendientes mientras el mismo usuario siga logueado.
            val pending = database.cambioPendienteDao().obtenerPendientes()
            // Only routines and summaries are pushed here; outbox rows of other entity types stay
            // in the queue untouched.
            pending.filter { it.entidad == EntidadSync.RUTINA || it.entidad == EntidadSync.RESUMEN }.forEach { change ->
                if (entryPoint.session().usuarioActual()?.uid != expectedUid) {
                    // The uid is re-checked before every change, so a sign-out mid-loop stops
                    // further pushes; entries already sent are gone, and the rest stay queued.
                    return Result.success()
                }
                val payload = JSONObject(change.payloadJson)
                // A routine's owner comes from its payload and falls back to the current uid when
                // the key is missing; summaries always go under the current user.
                val ownerUid = if (change.entidad == EntidadSync.RUTINA) payload.optString("ownerUid", expectedUid) else expectedUid
                // `optString` returns an empty string when "id" is missing, which the `require`
                // below rejects.
                val routineId = if (change.entidad == EntidadSync.RUTINA) payload.optString("id") else change.entidadId
                // The `require` throws IllegalArgumentException, which becomes `Result.retry()`,
                // so this change and any later ones stay queued.
                require(routineId.isNotBlank()) { "Cambio de rutina sin identificador." }
                val document = firestore.collection("usuarios")
                    .document(ownerUid)
                    .collection(collectionFor(change.entidad))
                    .document(routineId)

                when (change.operacion) {
                    OperacionSync.UPSERT -> {
                        // The copy is mutable so the two bookkeeping fields can be added on top of
                        // the payload.
                        val data = payload.asMap().toMutableMap()
                        // The document records which outbox entry wrote it, and its `ownerUid`
                        // field is forced to the owner used in its path.
                        data["changeId"] = change.id
                        data["ownerUid"] = ownerUid
                        document.set(data).await()
                    }
                    OperacionSync.DELETE -> {
                        document.delete().await()
                    }
                }
                // The entry is removed only after the await returns. A failed write throws first
                // and keeps it queued. A crash after the write resends it, and `set` then replaces
                // the document with the same data.
                database.cambioPendienteDao().eliminar(change)
            }

            // Pull: las rutinas remotas sin cambios locales pendientes reemplazan a las locales.
            val liveSession = entryPoint.session().usuarioActual()
            // The uids are checked again after the push, since the push may take a while.
            if (liveSession?.uid == expectedUid && FirebaseAuth.getInstance().currentUser?.uid == expectedUid) {
                // A tutor pulls the routines of the person in their charge, and any other role
                // pulls its own. A tutor without `usuarioACargoUid` makes this null, so the pull
                // is skipped.
                val ownerUid = entryPoint.session().usuarioActual()?.let { session ->
                    if (session.rol == Rol.TUTOR) session.usuarioACargoUid else session.uid
                }
                ownerUid?.let { owner ->
                    firestore.collection("usuarios").document(owner).collection("rutinas")
                        .get().await()
                        .documents
                        .forEach { snapshot ->
                            val changeKey = "$owner:${snapshot.id}"
                            // The key is `owner:documentId`, for example "u1:r7". When the DAO
                            // reports an intent under that key, the remote copy is skipped so
                            // unpushed local edits are not overwritten.
                            if (database.cambioPendienteDao().hasRoutineIntent(changeKey)) return@forEach
                            // A snapshot without data decodes from an empty map.
                            val routine = RoutineFirestoreCodec.decode(snapshot.data.orEmpty())
                            val actividades = routine.actividades.map {
                                ActividadEntity(
                                    id = it.id,
                                    rutinaId = routine.id,
                                    nombre = it.nombre,
                                    orden = it.orden,
                                    duracionEstimadaMinutos = it.duracionEstimadaMinutos
                                )
                            }
                            // Steps from every activity are flattened into one list, each linked
                            // back through `actividadId`.
                            val pasos = routine.actividades.flatMap { actividad ->
                                actividad.pasos.map {
                                    PasoEntity(
                                        id = it.id,
                                        actividadId = actividad.id,
                                        nombre = it.nombre,
                                        orden = it.orden,
                                        duracionMinutos = it.duracionMinutos,
                                        pictogramaRef = it.pictogramaRef,
                                        recursoAudio = it.recursoAudio
                                    )
                                }
                            }
                            val entity = RutinaEntity(
                                id = routine.id,
                                tipo = routine.tipo,
                                nombre = routine.nombre,
                                descripcion = routine.descripcion,
                                dias = routine.dias,
                                horaInicio = routine.horaInicio,
                                estado = routine.estado,
                                salteoHabilitado = routine.salteoHabilitado,
                                pendienteEliminacion = routine.pendienteEliminacion,
                                version = routine.version,
                                fechaCreacion = routine.fechaCreacion,
                                fechaActualizacion = routine.fechaActualizacion,
                                ownerUid = owner
                            )
                            // Old steps and activities are deleted before the save, so children
                            // removed remotely do not linger locally. Steps are cleared before the
                            // activities they point to.
                            database.rutinaDao().apply {
                                eliminarPasosDeRutina(routine.id)
                                eliminarActividadesDeRutina(routine.id)
                                guardarRutinaCompleta(entity, actividades, pasos)
                            }
                        }
                }
            }

            Result.success()
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so WorkManager sees the stop, instead of turning it into a
            // retry.
            throw exception
        } catch (_: Exception) {
            // Network, decode and `require` failures all retry with the backoff set in `enqueue`.
            Result.retry()
        }
    }

    /**
     * Maps each pushed entity type to its Firestore subcollection; the filter in `doWork` keeps
     * other types from reaching the error branch.
     */
    private fun collectionFor(entity: EntidadSync): String = when (entity) {
        EntidadSync.RUTINA -> "rutinas"
        EntidadSync.RESUMEN -> "resumenes"
        else -> error("Entidad no soportada por SyncWorker: $entity")
    }

    companion object {
        fun enqueue(context: Context) {
            // The run waits for any connected network; retries back off exponentially from 10 s,
            // for example 10, 20, 40 s.
            val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS)
                .build()
            // APPEND_OR_REPLACE queues the new run after one still pending under this name, so
            // syncs never overlap. If the previous run failed or was cancelled, it starts a fresh
            // chain instead.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "routine-sync",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                request
            )
        }
    }
}

/**
 * Recursively converts a JSONObject into a Map for Firestore: JSONObject.NULL becomes null, nested
 * objects become maps, and arrays become lists whose object items are also converted.
 */
internal fun JSONObject.asMap(): Map<String, Any?> = keys().asSequence().associateWith { key ->
    when (val value = get(key)) {
        JSONObject.NULL -> null
        is JSONObject -> value.asMap()
        is JSONArray -> (0 until value.length()).map { index ->
            when (val item = value.get(index)) {
                is JSONObject -> item.asMap()
                else -> item
            }
        }
        else -> value
    }
}
