/*
 * Runs in the background for the signed-in account in three steps, in this order. It uploads
 * pending tutor-credential changes as encrypted envelopes to Firestore. It downloads envelopes
 * addressed to this device, decrypts them and stores them locally. Finally it deletes the pending
 * account and trusted-contact changes for that user. The local session must match the Firebase
 * user before anything runs, and it is checked again inside each loop. The companion object queues
 * one-time runs and a periodic run, and both require network.
 */
package com.lorrovo.rutinas.data.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.domain.model.EntidadSync
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import java.security.GeneralSecurityException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/** Sincroniza las credenciales de tutor y descarta los cambios de cuenta pendientes. */
class AccountSyncWorker(
    context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val dependencies = EntryPointAccessors.fromApplication(
            applicationContext,
            AccountWorkerDependencies::class.java
        )
        // With no local session there is nothing to sync, so the run reports success and is not
        // retried.
        val sesion = dependencies.session().usuarioActual() ?: return Result.success()
        // A missing Firebase user, or one whose uid differs from the local session, also ends the
        // run as success and leaves all pending data untouched.
        if (FirebaseAuth.getInstance().currentUser?.uid != sesion.uid) return Result.success()
        val database = dependencies.database()

        return try {
            // For example, uid "abc" gives "user:abc". Only changes with exactly that id are
            // discarded below.
            val entidadId = "user:${sesion.uid}"
            val firestore = FirebaseFirestore.getInstance()
            // An exception in the push or the pull skips the deletions below and ends in retry, so
            // every pending change is kept for the next run.
            syncCredentialChanges(dependencies, sesion, database, firestore)
            pullCredentialChanges(dependencies, sesion, database, firestore)
            database.cambioPendienteDao().obtenerPendientes()
                .filter {
                    it.entidadId == entidadId &&
                        it.entidad in setOf(EntidadSync.CUENTA, EntidadSync.CONTACTO_CONFIANZA)
                }
                .forEach { cambio ->
                    // Si la sesión cambia durante el recorrido, se deja de procesar.
                    if (dependencies.session().usuarioActual()?.uid != sesion.uid) {
                        // Changes not reached stay pending for a later run under the right
                        // session.
                        return Result.success()
                    }
                    database.cambioPendienteDao().eliminar(cambio)
                }
            Result.success()
        } catch (cancelacion: CancellationException) {
            // Cancellation is rethrown so that WorkManager stopping the worker is not turned into
            // a retry.
            throw cancelacion
        } catch (_: Exception) {
            // Network errors, malformed JSON, a failed require, a missing recipient key or null
            // document data all end here, and WorkManager runs the work again later.
            Result.retry()
        }
    }

    private suspend fun syncCredentialChanges(
        dependencies: AccountWorkerDependencies,
        session: UsuarioSesion,
        database: RutinaDatabase,
        firestore: FirebaseFirestore
    ) {
        val pendientes = database.cambioPendienteDao()
            .obtenerPendientesDe(EntidadSync.CREDENCIAL_TUTOR)
            .filter { it.entidadId.isNotBlank() }
        for (pending in pendientes) {
            // Stopping here leaves this change and the later ones pending.
            if (dependencies.session().usuarioActual()?.uid != session.uid) return
            val cambio = JSONObject(pending.payloadJson)
            require(cambio.getString("accountId") == pending.entidadId)
            val recipientUid = cambio.getString("recipientUid")
            // A user sends to its linked tutor, and a tutor sends to the user in its charge. If
            // that uid is null, nothing matches and the change is skipped.
            val recipientUidEsperado = when (session.rol) {
                Rol.USUARIO -> session.tutorVinculadoUid
                Rol.TUTOR -> session.usuarioACargoUid
            }
            if (recipientUid != recipientUidEsperado) continue
            // A skipped change is not deleted, so it is tried again on every run. A missing
            // recipient key throws, which ends the whole run in retry.
            val credential = database.tutorPasswordDao().get(pending.entidadId) ?: continue
            // Entregar el envelope equivale a revelar la credencial al receptor autorizado.
            val recipientKey = dependencies.credentialKeys().recipientKey(recipientUid)
                ?: throw IllegalStateException(
                    "La clave del dispositivo receptor todavía no está disponible."
                )
            val envelope = TutorCredentialEnvelopeCodec.encrypt(
                credential = credential,
                recipientUid = recipientUid,
                recipientKeyId = recipientKey.keyId,
                recipientPublicKey = recipientKey.publicKey
            )
            // The path is usuarios/{accountId}/tutor_credentials/{pending id}. Because the
            // document id is the pending id, a rerun after a failed delete overwrites the same
            // document rather than adding another.
            firestore.collection("usuarios")
                .document(pending.entidadId)
                .collection(CREDENTIAL_COLLECTION)
                .document(pending.id)
                .set(envelope.toFirestoreFields())
                .await()
            // The change is removed only after the Firestore write has completed.
            database.cambioPendienteDao().eliminar(pending)
        }
    }

    private suspend fun pullCredentialChanges(
        dependencies: AccountWorkerDependencies,
        session: UsuarioSesion,
        database: RutinaDatabase,
        firestore: FirebaseFirestore
    ) {
        // Cada dispositivo descifra solo envelopes dirigidos a su clave privada.
        val accountUid = when (session.rol) {
            // A user reads its own account, while a tutor reads the account in its charge. If that
            // uid is null, the pull is skipped.
            Rol.USUARIO -> session.uid
            Rol.TUTOR -> session.usuarioACargoUid
        } ?: return
        // The whole collection is read on every run, so envelopes already applied are read again.
        val snapshot = firestore.collection("usuarios")
            .document(accountUid)
            .collection(CREDENTIAL_COLLECTION)
            .get()
            .await()
        val privateKey = dependencies.credentialKeyStore().privateKey(session.uid)
        for (document in snapshot.documents) {
            val envelope = TutorCredentialEnvelope.fromFirestore(requireNotNull(document.data))
            // Only envelopes for this account and sealed to this device's uid are opened.
            if (envelope.accountId != accountUid || envelope.recipientUid != session.uid) continue
            // An envelope sealed for an earlier key of this device (a reinstall, cleared data)
            // cannot be opened; it is skipped so the rest of the run still completes.
            val entity = try {
                TutorCredentialEnvelopeCodec.decrypt(envelope, privateKey)
            } catch (_: GeneralSecurityException) {
                continue
            }
            // Repeated envelopes from earlier runs also reach saveIfWins.
            database.tutorPasswordDao().saveIfWins(entity)
        }
    }

    companion object {
        private const val CREDENTIAL_COLLECTION = "tutor_credentials"

        /**
         * Under APPEND_OR_REPLACE, a new request runs after unfinished work with the same name,
         * and replaces it only if that work failed or was cancelled.
         */
        fun enqueue(context: Context) {
            val request = OneTimeWorkRequestBuilder<AccountSyncWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                "account-sync",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                request
            )
        }

        /**
         * Programa la sincronización periódica cada 15 minutos cuando hay red.
         * El nombre único con KEEP conserva la programación ya existente.
         */
        fun schedule(context: Context) {
            // The periodic work has its own unique name, so queuing a one-time run never replaces
            // this schedule.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "account-sync-periodic",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<AccountSyncWorker>(15, TimeUnit.MINUTES)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .build()
            )
        }
    }
}
