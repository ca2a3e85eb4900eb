/*
 * Links a tutor account to an assisted account through one-time invitations stored in Firestore.
 * create checks the signed-in tutor and the assisted Gmail address, then writes an invitation
 * keyed by an id derived from a random secret, records that id on the tutor's profile, and returns
 * a link carrying the secret. accept derives the same id from the secret and checks profiles,
 * email, expiry and unused state inside a transaction. It then writes both sides of the link and
 * marks the invitation used. Every refusal is raised as IllegalArgumentException.
 */
package com.lorrovo.rutinas.data.account

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.security.SecureRandom
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NativeTutorInvitations @Inject constructor() {
    private val firestore get() = FirebaseFirestore.getInstance()
    /**
     * This is a getter, so the signed-in user is read again on each access and a sign-out between
     * calls is noticed; it throws when nobody is signed in.
     */
    private val currentUser get() = FirebaseAuth.getInstance().currentUser ?: throw IllegalArgumentException("Iniciá sesión.")

    suspend fun create(assistedEmail: String): String {
        val tutor = currentUser
        val normalized = normalizeGmailAddress(assistedEmail)
        // The pattern is applied after normalizing and accepts only lowercase gmail.com or
        // googlemail.com addresses.
        if (!normalized.matches(Regex("[a-z0-9._%+-]+@(gmail\\.com|googlemail\\.com)"))) throw IllegalArgumentException("Escribí el Gmail de la persona asistida.")
        // Refuses a tutor whose email is unverified, and refuses a tutor inviting their own
        // address.
        if (!tutor.isEmailVerified || normalized == tutor.email) throw IllegalArgumentException("Usá otra cuenta con el correo verificado.")
        // 48 hex characters; only the derived document id is stored, the secret goes in the link
        val secret = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        val documentId = invitationTokenDocumentId(secret)
        val tokenDocument = firestore.collection("native_tutor_invitations").document(documentId)
        val tutorProfile = firestore.collection("usuarios").document(tutor.uid)
        // Invitation is valid for 29 minutes
        val expiresAt = Timestamp(Date(System.currentTimeMillis() + 29 * 60_000))
        firestore.runTransaction { transaction ->
            val profile = transaction.get(tutorProfile)
            // The profile is read inside the transaction, so the role check and the pending-id
            // write commit together. A tutor who already has someone in their care is refused.
            if (profile.getString("rol") != "TUTOR" || profile.getString("usuarioACargoUid") != null) {
                throw IllegalArgumentException("Solo un tutor sin persona asistida puede crear una invitación.")
            }
            transaction.set(tokenDocument, mapOf(
                "tutorUid" to tutor.uid,
                "tutorEmail" to tutor.email,
                "assistedEmail" to normalized,
                "createdAt" to FieldValue.serverTimestamp(),
                "expiresAt" to expiresAt,
                "usedAt" to null,
                "acceptedByUid" to null,
            ))
            // Overwriting the pending id makes any earlier invitation from this tutor fail the
            // matching check in accept.
            transaction.update(tutorProfile, "pendingNativeTutorInvitationId", documentId)
        }.await()
        return "https://invitations.example/tutor-invitation?token=$secret"
    }

    suspend fun accept(token: String) {
        // The format is checked before any Firestore read; it is the 48 lowercase hex characters
        // that create produces.
        if (!token.matches(Regex("[a-f0-9]{48}"))) throw IllegalArgumentException("La invitación no es válida.")
        val assisted = currentUser
        if (!assisted.isEmailVerified) throw IllegalArgumentException("Verificá tu correo antes de aceptar.")
        val tokenDocument = firestore.collection("native_tutor_invitations").document(invitationTokenDocumentId(token))
        val assistedProfile = firestore.collection("usuarios").document(assisted.uid)
        firestore.runTransaction { transaction ->
            val invitation = transaction.get(tokenDocument)
            val profile = transaction.get(assistedProfile)
            if (profile.getString("rol") != "USUARIO" || profile.getString("tutorVinculadoUid") != null) {
                throw IllegalArgumentException("Solo una persona asistida sin tutor puede aceptar la invitación.")
            }
            // The stored address must equal the account email exactly. An invitation with usedAt
            // set is refused, so each token links at most once.
            if (invitation.getString("assistedEmail") != assisted.email || invitation.getTimestamp("usedAt") != null) {
                throw IllegalArgumentException("La invitación no está disponible para esta cuenta.")
            }
            val expiresAt = invitation.getTimestamp("expiresAt")
            // A missing expiry is treated the same as a past one.
            if (expiresAt == null || expiresAt <= Timestamp.now()) {
                throw IllegalArgumentException("La invitación no está disponible para esta cuenta.")
            }
            val tutorUid = invitation.getString("tutorUid") ?: throw IllegalArgumentException("La invitación no es válida.")
            val tutorProfile = firestore.collection("usuarios").document(tutorUid)
            val tutor = transaction.get(tutorProfile)
            // Only the tutor's latest invitation links, and only while the tutor has nobody in
            // their care.
            if (tutor.getString("usuarioACargoUid") != null || tutor.getString("pendingNativeTutorInvitationId") != invitationTokenDocumentId(token)) {
                throw IllegalArgumentException("La invitación no está disponible para esta cuenta.")
            }
            transaction.update(assistedProfile, "tutorVinculadoUid", tutorUid)
            transaction.update(tutorProfile, "usuarioACargoUid", assisted.uid)
            // The three updates commit together with the transaction. If any check above throws,
            // none of the documents change.
            transaction.update(tokenDocument, mapOf("usedAt" to FieldValue.serverTimestamp(), "acceptedByUid" to assisted.uid))
        }.await()
    }

}
