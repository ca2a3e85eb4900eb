/*
 * Puts sensitive account actions behind a second check: either the tutor's password or a sign-in
 * link sent to a verified tutor email address. requestValidation checks the session, role and any
 * running block, stores a pending validation with a fifteen-minute deadline and, on the email
 * path, records the email action and sends the link. The returned handle then goes to
 * submitTutorPassword or completeEmailLink, and optionally to resendEmailLink or cancel. State
 * lives both in the in-memory pending map and in the database, and every public method holds the
 * same mutex, so the private helpers only ever run under it. Failed attempts are counted per actor
 * and action, and the fifth failure blocks that pair for five minutes.
 */
package com.lorrovo.rutinas.security

import android.content.Context
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.BuildConfig
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.security.data.EmailActionStore
import com.lorrovo.rutinas.security.data.SensitiveActionAuth
import com.lorrovo.rutinas.security.data.SensitiveActionValidationEntity
import com.lorrovo.rutinas.security.data.SensitiveAttemptsEntity
import com.lorrovo.rutinas.security.data.TutorProfileStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A single instance means every caller shares one pending map and one lock.
 */
@Singleton
class SensitiveActionValidatorImpl @Inject constructor(
    private val session: SessionProvider,
    private val database: RutinaDatabase,
    private val credentials: TutorCredentialStore,
    private val emailActions: EmailActionStore,
    private val tutorProfiles: TutorProfileStore,
    @ApplicationContext private val context: Context,
    private val clock: EpochClock,
    private val auth: SensitiveActionAuth,
) : SensitiveActionValidator {
    /**
     * One in-flight validation. nonce is mutable because resendEmailLink swaps in a fresh value
     * before sending again, and each link carries the value current at sending.
     */
    private data class Pending(
        val handle: ValidationHandle,
        val action: SensitiveActionType,
        val actor: String,
        val target: String,
        val tutorUid: String?,
        val email: String?,
        val issuedAt: Long,
        var nonce: String = UUID.randomUUID().toString(),
    )

    /**
     * Entries are keyed by handle id. They leave on success, on expiry in completeEmailLink, on
     * cancel, or when current finds that the session no longer matches.
     */
    private val pending = linkedMapOf<String, Pending>()
    /**
     * Holds the ids of handles cancelled here, so absent can tell a cancelled handle from an
     * expired one. Nothing removes ids from this set.
     */
    private val cancelled = linkedSetOf<String>()
    private val lock = Mutex()
    override suspend fun requestValidation(action: SensitiveActionType, accountId: String, rol: Rol): ValidationHandle = lock.withLock {
        val session = requireNotNull(session.usuarioActual()) { "Iniciá sesión para continuar." }
        /**
         * A tutor changing the password of the account they look after must pass that account's id
         * (usuarioACargoUid). Every other case must pass the session's own uid, and in every case
         * the requested role must equal the session role.
         */
        require((if (action == SensitiveActionType.CHANGE_TUTOR_PASSWORD && rol == Rol.TUTOR) session.usuarioACargoUid == accountId else session.uid == accountId) && session.rol == rol) { "La sesión cambió. Volvé a intentarlo." }
        require(!(action == SensitiveActionType.APPROVE_TUTOR_CHANGE && rol != Rol.TUTOR))
        require(!(rol == Rol.TUTOR && action !in setOf(SensitiveActionType.CHANGE_OWN_PASSWORD, SensitiveActionType.CHANGE_TUTOR_PASSWORD, SensitiveActionType.DELETE_ACCOUNT, SensitiveActionType.APPROVE_TUTOR_CHANGE)))
        /**
         * Only one pending validation is allowed per actor. It is checked both in memory and in
         * the database, so a pending row whose entry is no longer in memory still counts.
         */
        val dao = database.sensitiveActionValidationDao(); require(pending.values.none { it.actor == session.uid } && !dao.hasPendingForActor(session.uid)) { "Terminá o cancelá la validación pendiente." }
        val recovery = action == SensitiveActionType.RECOVER_TUTOR_PASSWORD
        if (recovery && session.tutorVinculadoUid == null) throw NoTutorLinkedException()
        /**
         * Recovery sends the link to the linked tutor's address, and a tutor gets the link at
         * their own address. Other roles use the tutor password and carry no tutorUid.
         */
        val useEmail = rol == Rol.TUTOR || recovery
        val tutorUid = if (recovery) session.tutorVinculadoUid else if (rol == Rol.TUTOR) session.uid else null
        var sourceEmail: String? = null
        if (recovery) {
            val profile = requireNotNull(tutorProfiles.find(requireNotNull(tutorUid))) { "El vínculo cambió. Actualizá la cuenta." }
            // The tutor profile must still point back at this account, and its email must be
            // verified.
            require(profile.role == Rol.TUTOR && profile.linkedAccountId == session.uid) { "El vínculo cambió. Actualizá la cuenta." }
            require(profile.emailVerified) { "El correo del tutor todavía no está verificado." }
            sourceEmail = profile.email
        } else if (useEmail) { val user = requireNotNull(auth.currentUser()); require(user.emailVerified) { "Confirmá tu correo antes de continuar." }; sourceEmail = user.email }
        require(!useEmail || EmailLinkVerifier.canIssue(sourceEmail, true)) { "No hay un correo disponible para verificar." }
        /**
         * A missing attempts record or a block that has already ended lets the request through. A
         * blockedUntil equal to now counts as ended.
         */
        require(database.tutorPasswordDao().attempts(session.uid, action.name)?.blockedUntil?.let { it <= clock.now() } ?: true) { "Esperá a que termine el bloqueo de cinco minutos." }
        val handle = ValidationHandle(UUID.randomUUID().toString(), if (useEmail) ValidationHandle.Mechanism.EMAIL_LINK else ValidationHandle.Mechanism.TUTOR_PASSWORD)
        val entry = Pending(handle, action, session.uid, accountId, tutorUid, sourceEmail, clock.now())
        /**
         * The row is saved as PENDING with a deadline of issuedAt + 900000 ms.
         * saveIfNoPendingForActor repeats the one-pending check when it writes, and a false result
         * rejects the request.
         */
        val saved = dao.saveIfNoPendingForActor(SensitiveActionValidationEntity(handle.id, action.name, accountId, session.uid, "PENDING", 0, 0, entry.issuedAt, entry.issuedAt + 15 * 60_000, null, null, null))
        require(saved) { "Terminá o cancelá la validación pendiente." }
        // If the link cannot be issued, the stored validation is withdrawn before rethrowing.
        if (useEmail) try { emailActions.create(handle.id, action.name, accountId, requireNotNull(tutorUid), requireNotNull(sourceEmail), entry.nonce); send(entry) } catch (error: Throwable) { runCatching { emailActions.cancel(handle.id) }; dao.cancel(handle.id); throw error }
        /**
         * The entry enters the map only after the email step succeeds, so a failed send leaves
         * nothing pending in memory.
         */
        pending[handle.id] = entry; handle
    }
    private suspend fun send(entry: Pending) {
        // The URL carries the handle id and the current nonce, which canComplete later compares
        // against this entry. handleCodeInApp makes the link open in the app.
        val settings = ActionCodeSettings.newBuilder().setUrl("https://${BuildConfig.AUTH_LINK_HOST}/__/auth/links?handle=${entry.handle.id}&nonce=${entry.nonce}").setHandleCodeInApp(true).setAndroidPackageName(context.packageName, false, null).build()
        auth.sendSignInLink(requireNotNull(entry.email), settings)
    }
    private fun current(handle: ValidationHandle): Pending? {
        val entry = pending[handle.id] ?: return null; val session = session.usuarioActual()
        val recoveryValid = entry.action != SensitiveActionType.RECOVER_TUTOR_PASSWORD || RecoveryValidationPolicy.canContinue(entry.actor, session?.uid, entry.tutorUid, session?.tutorVinculadoUid)
        // Handle equality also compares the mechanism, so a handle with the same id but a
        // different mechanism is rejected. Any mismatch drops the entry, so later calls fall
        // through to absent.
        if (session?.uid != entry.actor || entry.handle != handle || !recoveryValid) { pending.remove(handle.id); return null }
        return entry
    }
    override suspend fun submitTutorPassword(handle: ValidationHandle, password: String): ValidationResult = lock.withLock {
        val entry = current(handle) ?: return@withLock absent(handle)
        require(handle.mechanism == ValidationHandle.Mechanism.TUTOR_PASSWORD); block(entry)?.let { return@withLock it }
        // A wrong password goes through failed. The count restarts at 1 when there is no record or
        // a block has already ended, and otherwise goes up by one. For example, three earlier
        // failures become 4 and return Failed(1), and the next failure becomes 5 and returns
        // Blocked(now + 300000).
        if (credentials.verify(entry.target, password)) success(entry) else failed(entry)
    }
    override suspend fun completeEmailLink(handle: ValidationHandle, link: String): ValidationResult = lock.withLock {
        val entry = current(handle) ?: return@withLock absent(handle)
        require(handle.mechanism == ValidationHandle.Mechanism.EMAIL_LINK); block(entry)?.let { return@withLock it }
        // Expiry is checked before the link is inspected. An expired validation leaves the map and
        // its row is marked expired.
        if (EmailLinkVerifier.isExpired(entry.issuedAt, clock.now())) { pending.remove(handle.id); database.sensitiveActionValidationDao().markExpired(handle.id); return@withLock ValidationResult.Expired }
        // A string that is not a sign-in link counts as a failed attempt.
        if (!auth.isSignInWithEmailLink(link)) return@withLock failed(entry)
        // The tutor re-authenticates; anyone else signs in as the linked tutor.
        val completed = try {
            // When the actor is the tutor, the tutor re-authenticates; otherwise, as in recovery,
            // the code signs in as the tutor. Network errors propagate without counting an
            // attempt, and auth errors count as one failure.
            if (entry.actor == entry.tutorUid) {
                auth.reauthenticateWithEmailLink(requireNotNull(entry.email), link, entry.actor)
                // After signing in, this checks that the link matches this handle, nonce and uid
                // within the allowed time.
                require(EmailLinkVerifier.canComplete(link, handle.id, entry.nonce, requireNotNull(entry.tutorUid), entry.actor, entry.issuedAt, clock.now(), false, false))
                emailActions.complete(FirebaseFirestore.getInstance(), handle.id, entry.action.name, requireNotNull(entry.tutorUid), entry.nonce, target = entry.target)
            } else {
                val targetUid = requireNotNull(entry.tutorUid)
                auth.signInWithEmailLink(requireNotNull(entry.email), link, targetUid)
                require(EmailLinkVerifier.canComplete(link, handle.id, entry.nonce, targetUid, targetUid, entry.issuedAt, clock.now(), false, false))
                emailActions.complete(FirebaseFirestore.getInstance(), handle.id, entry.action.name, targetUid, entry.nonce, target = entry.target)
            }
        } catch (error: FirebaseNetworkException) { throw error } catch (error: FirebaseAuthException) { return@withLock failed(entry) }
        // When complete returns false, the row is marked expired, but the in-memory entry stays
        // until current or cancel removes it.
        if (!completed) { database.sensitiveActionValidationDao().markExpired(handle.id); return@withLock ValidationResult.Expired }
        success(entry)
    }
    private fun absent(handle: ValidationHandle) = if (handle.id in cancelled) ValidationResult.Cancelled else ValidationResult.Expired
    /**
     * The result is Blocked only while blockedUntil is strictly after now, which matches the check
     * in requestValidation.
     */
    private suspend fun block(entry: Pending): ValidationResult.Blocked? = database.tutorPasswordDao().attempts(entry.actor, entry.action.name)?.takeIf { it.blockedUntil > clock.now() }?.let { ValidationResult.Blocked(it.blockedUntil) }
    // A block that has already run out restarts the count at one.
    private suspend fun failed(entry: Pending): ValidationResult { val dao = database.tutorPasswordDao(); val current = dao.attempts(entry.actor, entry.action.name); val now = clock.now(); val attempts = if (current == null || current.blockedUntil in 1..now) 1 else current.failedAttempts + 1; val until = if (attempts >= 5) now + 5 * 60_000 else 0L; dao.saveAttempts(SensitiveAttemptsEntity(entry.actor, entry.action.name, attempts, until)); return if (attempts >= 5) ValidationResult.Blocked(until) else ValidationResult.Failed(5 - attempts) }
    /**
     * The attempts record is saved with only actor and action, so its other fields take the
     * entity's defaults. The row is then marked successful and the entry dropped.
     */
    private suspend fun success(entry: Pending): ValidationResult { database.tutorPasswordDao().saveAttempts(SensitiveAttemptsEntity(entry.actor, entry.action.name)); database.sensitiveActionValidationDao().markSuccess(entry.handle.id); pending.remove(entry.handle.id); return ValidationResult.Success }
    override suspend fun resendEmailLink(handle: ValidationHandle): EmailResendResult = lock.withLock {
        // Unlike the other handle methods, a missing or stale handle throws here instead of
        // returning a result.
        val entry = requireNotNull(current(handle)) { "La validación venció." }; require(handle.mechanism == ValidationHandle.Mechanism.EMAIL_LINK); require(block(entry) == null) { "Esperá a que termine el bloqueo." }
        // emailActions.resend returns a time when resending is blocked. Only when it returns null
        // is the nonce replaced and a new link sent, so a blocked resend leaves the entry with its
        // old nonce.
        val nonce = UUID.randomUUID().toString(); val until = emailActions.resend(handle.id, nonce); if (until != null) EmailResendResult.Blocked(until) else { entry.nonce = nonce; send(entry); EmailResendResult.Sent }
    }
    /**
     * This also works for a handle that is not in memory: the database row is cancelled and the id
     * is recorded. The email action is cancelled only when the entry was still present and used
     * the email link.
     */
    override suspend fun cancel(handle: ValidationHandle) = lock.withLock { val entry = pending.remove(handle.id); if (entry?.handle?.mechanism == ValidationHandle.Mechanism.EMAIL_LINK) emailActions.cancel(handle.id); database.sensitiveActionValidationDao().cancel(handle.id); cancelled += handle.id; Unit }
}
