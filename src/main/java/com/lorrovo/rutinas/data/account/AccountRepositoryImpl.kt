/*
 * Keeps the signed-in Firebase account, its Firestore profile and the local Room account row in
 * step, keyed by an owner string derived from the session. Sign-in, registration, refresh and
 * permission changes all funnel into loadProfile, which checks server-side revocation, reads the
 * role, link and permission documents, and prepares the local row in a Room transaction. Only then
 * does it publish the new UsuarioSesion to the session provider and schedule account sync.
 * Firebase's current user can change across any suspension point, so methods re-check that it
 * still matches the expected uid before acting. Writes that affect the link or the permission end
 * with refresh or loadProfile so the session reflects the server.
 */
package com.lorrovo.rutinas.data.account

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Patterns
import androidx.room.withTransaction
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.lorrovo.rutinas.data.backend.HelpiBackendClient
import com.lorrovo.rutinas.data.local.CambioPendienteEntity
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.data.notifications.NotificationDeviceRegistration
import com.lorrovo.rutinas.data.sync.AccountSyncWorker
import com.lorrovo.rutinas.data.sync.FirebaseTutorCredentialKeyRepository
import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.model.EntidadSync
import com.lorrovo.rutinas.domain.model.OperacionSync
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.rutinas.domain.repository.AccountRepository
import com.lorrovo.rutinas.domain.repository.AccountSessionExpiredException
import com.lorrovo.rutinas.security.TutorCredentialStore
import com.lorrovo.rutinas.security.data.TutorPasswordUpdateSource
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/** Session and profile owner isolated by Firebase UID, with native Firebase SDK operations. */
@Singleton
class AccountRepositoryImpl @Inject constructor(
    private val session: AccountSessionProvider,
    internal val database: RutinaDatabase,
    private val credentials: TutorCredentialStore,
    private val invitations: TutorLinkTokenRepository,
    private val nativeInvitations: NativeTutorInvitations,
    private val backend: HelpiBackendClient,
    private val notificationDevices: NotificationDeviceRegistration,
    private val credentialKeys: FirebaseTutorCredentialKeyRepository,
    @param:ApplicationContext private val context: Context,
) : AccountRepository {

    /**
     * transformLatest cancels the previous inner flow whenever the session changes, so a stale
     * owner's row is never emitted after a switch. owner() is read from the session when each new
     * value arrives. combine re-emits the current row each time the DAO's change signal fires,
     * even if the observed row is unchanged.
     */
    override val account: Flow<AccountData> = session.changes.transformLatest { current ->
        // Without a session the shared guest row is followed, so a guest's data shows too.
        val localAccount = database.accountLocalDao()
        emitAll(
            AccountDataFlow(
                combine(
                    localAccount.observe(owner()),
                    localAccount.changes(),
                ) { local, _ -> local },
                owner(),
                current,
            ),
        )
    }

    /**
     * Fetched on every access rather than cached, so each call sees the default Firebase instance
     * as it is now.
     */
    internal val auth: FirebaseAuth
        get() = FirebaseAuth.getInstance()

    private val firestore: FirebaseFirestore
        get() = FirebaseFirestore.getInstance()

    /**
     * Owner key for local rows and queued changes, for example uid "abc" gives "user:abc". Every
     * signed-out state shares the single "guest:local" key.
     */
    internal fun owner(): String = session.usuarioActual()?.uid?.let { uid -> "user:$uid" } ?: "guest:local"

    /**
     * Fails with IllegalArgumentException when Firebase has no user, or when its user differs from
     * the one the session holds. This stops operations from acting on an account the app has not
     * loaded.
     */
    private fun user(): FirebaseUser {
        val current = requireNotNull(auth.currentUser) { "Iniciá sesión para continuar." }
        require(current.uid == session.usuarioActual()?.uid) { "La sesión cambió. Volvé a ingresar." }
        return current
    }

    override suspend fun signIn(email: String, password: String) {
        val uid = requireNotNull(auth.signInWithEmailAndPassword(email.trim(), password).await().user).uid
        // If the profile cannot be loaded, the Firebase sign-in is undone, but only while Firebase
        // still holds this uid. The session is cleared only if it still holds this uid, so a newer
        // sign-in that raced in is left alone. The original error is always rethrown.
        try {
            loadProfile(uid)
        } catch (error: Exception) {
            if (auth.currentUser?.uid == uid) {
                auth.signOut()
                if (session.usuarioActual()?.uid == uid) session.update(null)
            }
            throw error
        }
    }

    override suspend fun register(name: String, email: String, password: String, role: Rol, tutorPassword: String) {
        require(name.isNotBlank()) { "Escribí tu nombre." }
        // The tutor password is checked only for the assisted (USUARIO) role. For example, a TUTOR
        // registering with an empty tutorPassword passes this check.
        require(password.length >= 6 && (role != Rol.USUARIO || tutorPassword.length >= 6)) {
            "Las contraseñas necesitan al menos seis caracteres."
        }
        val uid = requireNotNull(auth.createUserWithEmailAndPassword(email.trim(), password).await().user).uid
        // The tutor credential is stored before the profile document exists, keyed by the new uid.
        if (role == Rol.USUARIO) credentials.replace(uid, tutorPassword)
        // set replaces the whole document, so a new account always starts unlinked, with both link
        // fields null.
        firestore.collection("usuarios").document(uid).set(
            mapOf(
                "rol" to role.name,
                "displayName" to name.trim(),
                "email" to email.trim(),
                "emailVerified" to false,
                "tutorVinculadoUid" to null,
                "usuarioACargoUid" to null,
            ),
        ).await()
        loadProfile(uid)
    }

    private suspend fun loadProfile(uid: String) {
        requireCurrentUser(uid)
        // The cached token may be used here, because only its auth_time claim (the login time) is
        // needed. A missing claim fails requireNotNull.
        val idToken = requireNotNull(auth.currentUser).getIdToken(false).await()
        // Source.SERVER refuses a cached copy, so a revocation written by another device is seen
        // even if this device read the document earlier.
        val revocation = firestore.collection(REVOCATION_COLLECTION).document(uid).get(Source.SERVER).await()
        val loginTime = requireNotNull(idToken.claims["auth_time"] as? Number).toLong()
        if (isNativeSessionRevoked(
                loginTime,
                revocation.getTimestamp("revokedAt")?.toDate()?.time,
                (revocation.get("validAfter") as? Number)?.toLong(),
            )
        ) throw AccountSessionExpiredException(IllegalStateException("Firestore session revoked"))
        // Re-checked after the network awaits, because a sign-out or account switch may have
        // happened meanwhile.
        requireCurrentUser(uid)
        val data = firestore.collection("usuarios").document(uid).get().await()
        // Rol.valueOf throws if "rol" is missing or names no enum constant, which aborts the load.
        val role = Rol.valueOf(requireNotNull(data.getString("rol")))
        // The stored emailVerified follows Firebase Auth's verified state (a tutor's recovery link
        // requires it) and is written only when it differs.
        val verified = auth.currentUser?.isEmailVerified == true
        if (data.getBoolean("emailVerified") != verified) {
            firestore.collection("usuarios").document(uid).update("emailVerified", verified).await()
        }
        val assistedUid = data.getString("usuarioACargoUid")
        val tutorUid = data.getString("tutorVinculadoUid")
        // The permission document always lives under the assisted person. For a tutor T linked to
        // A, the owner is A and the grantor must be T. For assisted A linked to T, the owner is A
        // and the grantor must also be T. A tutor with no assisted person gets a null owner, so
        // the permission is false.
        val permissionOwnerUid = if (role == Rol.TUTOR) assistedUid else uid
        val permissionGrantedBy = if (role == Rol.TUTOR) assistedUid?.let { uid } else tutorUid
        val routinePermission = permissionOwnerUid?.let { ownerUid ->
            val document = firestore
                .collection("usuarios")
                .document(ownerUid)
                .collection("permissions")
                .document("routine_creation")
                .get()
                .await()
            document.getBoolean("allowed") == true &&
                document.getString("updatedByUid") == permissionGrantedBy
        } == true
        val profile = UsuarioSesion(
            uid,
            role,
            assistedUid,
            tutorUid,
            routinePermission,
        )
        // An account holds at most one link in practice, so whichever side is set names the paired
        // account whose public identity is fetched.
        val pairedUid = profile.tutorVinculadoUid ?: profile.usuarioACargoUid
        val publicIdentity = data.getString("displayName").orEmpty()
        // Publishes this account's own display name where the paired account reads it, so the
        // other side can fetch it the same way.
        ensureLinkedIdentity(uid, publicIdentity)
        // Stays null when there is no link, or when the partner has not published an identity yet.
        val pairedIdentity = pairedUid
            ?.let { linkedUid ->
                firestore
                    .collection("usuarios")
                    .document(linkedUid)
                    .collection("linked_public")
                    .document("identity")
                    .get()
                    .await()
                    .getString("displayName")
            }
        requireCurrentUser(uid)
        val currentOwner = "user:$uid"
        // The row is ensured in all cases. LoadProfileBlock, which receives the loaded identities,
        // runs only when this owner has no queued changes, so unsynced local edits are not
        // replaced by server values before they upload.
        database.withTransaction {
            database.accountLocalDao().ensure(currentOwner)
            if (database.cambioPendienteDao().contarParaPropietarios(listOf(currentOwner)) == 0) {
                LoadProfileBlock(this, currentOwner, publicIdentity, pairedIdentity, uid)()
            }
        }
        requireCurrentUser(uid)
        // The session is published last, so observers of account switch to an owner whose local
        // row already exists.
        session.update(profile)
        // A failure to publish the credential key does not fail the load.
        runCatching { credentialKeys.publish(uid) }
        AccountSyncWorker.schedule(context)
    }

    /**
     * A java.util.concurrent.CancellationException is what coroutines treat as cancellation, so
     * callers such as refresh rethrow it instead of handling it as a normal error.
     */
    internal fun requireCurrentUser(uid: String) {
        if (auth.currentUser?.uid != uid) {
            throw CancellationException("The account changed while loading its profile")
        }
    }

    /**
     * The identity is read first and written only when it differs, which avoids a write on every
     * profile load.
     */
    private suspend fun ensureLinkedIdentity(uid: String, displayName: String) {
        val reference = firestore
            .collection("usuarios")
            .document(uid)
            .collection("linked_public")
            .document("identity")
        // A missing document reads as null, which differs from any display name and so triggers
        // the first write.
        val existing = reference.get().await().getString("displayName")
        if (existing != displayName) {
            reference.set(mapOf("displayName" to displayName)).await()
        }
    }

    override suspend fun refresh() {
        val expected = session.usuarioActual() ?: return
        // Firebase already holds a different user, or none, so the stale session is dropped
        // without contacting the server.
        if (auth.currentUser?.uid != expected.uid) {
            session.update(null)
            return
        }
        try {
            // Forces a fresh token and reloads the user, so revoked or disabled accounts surface
            // here as errors, and the email-verified state is current for loadProfile.
            auth.currentUser!!.getIdToken(true).await()
            auth.currentUser!!.reload().await()
            loadProfile(expected.uid)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            // Errors not classified as an invalid auth session (for example a network failure)
            // propagate and leave the session intact. The classification also takes into account
            // whether the app runs against the "demo-helpi" project.
            if (!isInvalidAuthSession(error, FirebaseApp.getInstance().options.projectId == "demo-helpi")) throw error
            // Signs out only when both Firebase and the session still hold the refreshed uid. If
            // either has moved on, the error is dropped silently.
            if (auth.currentUser?.uid == expected.uid && session.usuarioActual()?.uid == expected.uid) {
                auth.signOut()
                session.update(null)
                throw AccountSessionExpiredException(error)
            }
            return
        }
        // A deletion deferred by deleteAccount is completed here, once no execution remains
        // pending to resume for this uid.
        val local = database.accountLocalDao().get(owner()) ?: return
        if (!local.pendingDeletion) return
        val resumable = database.ejecucionDao().obtenerPendienteDeReanudar(expected.uid)
        if (resumable != null) return
        deleteAccount()
    }

    override suspend fun sendPasswordReset(email: String) {
        val clean = email.trim()
        // The address is checked locally before any network request is made.
        if (!Patterns.EMAIL_ADDRESS.matcher(clean).matches()) {
            throw IllegalArgumentException("Escribí un correo válido.")
        }
        try {
            auth.sendPasswordResetEmail(clean).await()
        } catch (_: FirebaseAuthInvalidUserException) {
            // An unknown address is not reported to the caller.
        }
    }

    override suspend fun verifyEmail() {
        user().sendEmailVerification().await()
    }

    override suspend fun logout(allDevices: Boolean) {
        // Pending validations are cancelled first, so none can complete and write a session after
        // the sign-out below.
        session.cancelPendingValidations()
        if (allDevices) {
            // Fails early when Firebase and the session disagree, before the backend revokes
            // sessions everywhere.
            user()
            backend.call("revokeOwnSessions")
        }
        notificationDevices.unregister()
        // signOut runs only when a session exists. The session is set to null in every case.
        if (session.usuarioActual() != null) auth.signOut()
        session.update(null)
    }

    /**
     * Same six-character minimum that register applies.
     */
    override suspend fun changeOwnPassword(password: String) {
        require(password.length >= 6)
        user().updatePassword(password).await()
    }

    /**
     * Only an assisted account may replace its own tutor credential through this path.
     */
    override suspend fun changeTutorPassword(password: String) {
        val current = requireNotNull(session.usuarioActual())
        require(current.rol == Rol.USUARIO)
        credentials.replace(current.uid, password)
    }

    override suspend fun changeTutorPasswordFor(password: String, targetAccountId: String) {
        require(password.length >= 6) { "La contraseña necesita al menos seis caracteres." }
        val current = requireNotNull(session.usuarioActual())
        // An assisted account may target only itself, and a tutor only its linked assisted
        // account. A tutor with no link compares against null, so it is rejected.
        val allowedTarget = when (current.rol) {
            Rol.USUARIO -> targetAccountId == current.uid
            Rol.TUTOR -> targetAccountId == current.usuarioACargoUid
        }
        require(allowedTarget) { "La cuenta destino no pertenece al vínculo actual." }
        credentials.replace(
            targetAccountId,
            password,
            if (current.rol == Rol.TUTOR) TutorPasswordUpdateSource.TUTOR else TutorPasswordUpdateSource.USUARIO,
        )
    }

    override suspend fun deleteAccount(): Boolean {
        val firebaseUser = user()
        val resumableExecution = database.ejecucionDao().obtenerPendienteDeReanudar(firebaseUser.uid)
        // While an execution can still be resumed, the deletion is only flagged on the local row
        // and false is returned. refresh finishes it later.
        if (resumableExecution != null) {
            val local = database.accountLocalDao().get(owner()) ?: AccountLocalEntity(owner())
            database.accountLocalDao().save(local.copy(pendingDeletion = true))
            return false
        }
        // The server-side deletion happens before any local data is removed.
        backend.call("deleteOwnAccount")
        database.withTransaction {
            // Re-checked inside the transaction, because an execution may have become resumable
            // after the backend call. In that case local data is kept, but sign-out still follows.
            if (database.ejecucionDao().tienePendienteDeReanudar(firebaseUser.uid)) return@withTransaction
            database.cambioPendienteDao().borrarPara(firebaseUser.uid)
            database.ejecucionDao().borrarPara(firebaseUser.uid)
            database.rutinaDao().borrarDePropietario(firebaseUser.uid)
            database.accountLocalDao().remove(owner())
        }
        auth.signOut()
        session.update(null)
        return true
    }

    override suspend fun recordEmergencyCall() {
        val owner = owner()
        database.withTransaction {
            // The row is created on demand. The timestamp is in epoch milliseconds and is stored
            // under whichever owner is current, guest included.
            val local = database.accountLocalDao().get(owner) ?: AccountLocalEntity(owner)
            database.accountLocalDao().save(local.copy(lastEmergencyCallAt = System.currentTimeMillis()))
        }
    }

    /**
     * Runs on the IO dispatcher because it copies a stream and decodes a file.
     */
    override suspend fun setPhoto(uri: String): Unit = withContext(Dispatchers.IO) {
        require(session.usuarioActual() != null)
        val owner = owner()
        val source = requireNotNull(context.contentResolver.openInputStream(Uri.parse(uri)))
        // A random file name keeps a new import from overwriting the photo currently referenced.
        val target = File(context.filesDir, "profile-${UUID.randomUUID()}.jpg")
        try {
            source.use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var total = 0
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        // 10 MB limit on the copied original.
                        if (total > 10 * 1024 * 1024) {
                            throw IllegalArgumentException("Elegí una foto de menos de 10 MB.")
                        }
                        output.write(buffer, 0, read)
                    }
                }
            }
            // Decoding only proves the file is an image. The bitmap is recycled at once and only
            // the null check is kept.
            val image = BitmapFactory.decodeFile(target.path)
            image?.recycle()
            require(image != null) { "No pudimos abrir esa imagen." }
            database.withTransaction {
                // The owner captured before the copy must still be current, otherwise the photo
                // would attach to another account.
                if (owner() != owner) {
                    throw CancellationException("The account changed while importing its image")
                }
                // The new photo replaces the owner's queued account changes; its other queued
                // changes stay.
                database.cambioPendienteDao().removeAccountPending(owner)
                database.accountLocalDao().ensure(owner)
                database.accountLocalDao().assignPendingProfileImage(owner, target.path)
            }
        } catch (error: Exception) {
            // The copied file is deleted on any failure, including the cancellation above, and the
            // error is rethrown.
            target.delete()
            throw error
        }
    }

    override suspend fun createInvitation(tutorEmail: String): String {
        val current = requireNotNull(session.usuarioActual())
        // Only a tutor with no assisted person yet can invite.
        require(current.rol == Rol.TUTOR && current.usuarioACargoUid == null) {
            "Solo un tutor sin persona asistida puede enviar una invitación."
        }
        val firebaseUser = user()
        // Reload picks up a verification done in the email link, and the forced token refresh
        // gives the backend a token whose email_verified claim reflects it.
        firebaseUser.reload().await()
        require(firebaseUser.isEmailVerified) { "Verificá tu correo antes de invitar." }
        firebaseUser.getIdToken(true).await()
        return nativeInvitations.create(normalizeGmailAddress(tutorEmail))
    }

    override suspend fun acceptInvitation(code: String) {
        val current = requireNotNull(session.usuarioActual())
        // Mirrors createInvitation: only an assisted account with no tutor may accept, after the
        // same verification and token refresh.
        require(current.rol == Rol.USUARIO && current.tutorVinculadoUid == null) {
            "Solo la persona asistida sin tutor puede aceptar la invitación."
        }
        val firebaseUser = user()
        firebaseUser.reload().await()
        require(firebaseUser.isEmailVerified) { "Verificá tu correo antes de aceptar la invitación." }
        firebaseUser.getIdToken(true).await()
        val invitation = invitations.parseInvitation(code)
        nativeInvitations.accept(invitation.token)
        // refresh reloads the profile, so the session shows the new tutor link.
        refresh()
    }

    override suspend fun requestTutorChange() {
        val current = requireNotNull(session.usuarioActual())
        require(current.rol == Rol.USUARIO)
        val tutor = requireNotNull(current.tutorVinculadoUid)
        val reference = firestore.collection("tutor_change_requests").document(current.uid)
        // The transaction rejects a second request while one is PENDING. Otherwise set replaces
        // any earlier request document, such as a REJECTED one. createdAt uses the device clock in
        // milliseconds.
        firestore.runTransaction { transaction ->
            require(transaction.get(reference).getString("status") != "PENDING") {
                "Ya hay una solicitud de cambio pendiente."
            }
            transaction.set(
                reference,
                mapOf(
                    "assistedUid" to current.uid,
                    "currentTutorUid" to tutor,
                    "status" to "PENDING",
                    "createdAt" to System.currentTimeMillis(),
                ),
            )
        }.await()
    }

    override suspend fun resolveTutorChange(approve: Boolean) {
        val current = requireNotNull(session.usuarioActual())
        require(current.rol == Rol.TUTOR)
        val assisted = requireNotNull(current.usuarioACargoUid)
        // Approval goes through the backend. Rejection is a direct Firestore transaction that
        // succeeds only for a PENDING request naming this tutor as the current one.
        if (approve) {
            backend.call("approveTutorChange", mapOf("assistedUid" to assisted))
        } else {
            val reference = firestore
                .collection("tutor_change_requests")
                .document(assisted)
            firestore.runTransaction { transaction ->
                val request = transaction.get(reference)
                require(
                    request.getString("status") == "PENDING" &&
                        request.getString("currentTutorUid") == current.uid,
                )
                transaction.update(reference, "status", "REJECTED")
            }.await()
        }
        // Reloads the profile, since approval changes the link.
        refresh()
    }

    override suspend fun revokeTutor() {
        val current = requireNotNull(session.usuarioActual())
        require(current.rol == Rol.USUARIO)
        backend.call("revokeOwnTutor")
        refresh()
    }

    override suspend fun setAssistedRoutineCreationAllowed(allowed: Boolean) {
        val current = requireNotNull(session.usuarioActual())
        require(current.rol == Rol.TUTOR) { "Solo una cuenta de tutor puede cambiar este permiso." }
        val assisted = requireNotNull(current.usuarioACargoUid) { "No hay una persona asistida vinculada." }
        // set replaces the document. updatedByUid is this tutor, which is the grantor loadProfile
        // expects for the tutor's side.
        firestore.collection("usuarios")
            .document(assisted)
            .collection("permissions")
            .document("routine_creation")
            .set(
                mapOf(
                    "allowed" to allowed,
                    "updatedByUid" to current.uid,
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
            )
            .await()
        // Reloads the profile so routinePermission in the session reflects the value just written.
        loadProfile(current.uid)
    }

    /**
     * Queues an account UPSERT with a random id and the JSON payload under the given key, then
     * asks the sync worker to run.
     */
    private suspend fun enqueueProfile(key: String, payload: JSONObject) {
        database.cambioPendienteDao().encolar(
            CambioPendienteEntity(
                UUID.randomUUID().toString(),
                EntidadSync.CUENTA,
                key,
                OperacionSync.UPSERT,
                payload.toString(),
                Instant.now(),
            ),
        )
        AccountSyncWorker.enqueue(context)
    }

}

/**
 * Per-uid documents holding revokedAt and validAfter, which loadProfile always reads from the
 * server.
 */
private const val REVOCATION_COLLECTION = "session_revocations"
