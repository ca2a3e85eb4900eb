/*
 * Stores an assisted person's notification settings in Firestore under usuarios/{uid}. A shared
 * "default" document holds the enabled and parentalLock fields, and each device has its own
 * document under notification_devices. When the assisted user changes the toggle, the per-device
 * flag is written; a tutor's changes go to the shared document. Only a tutor can change the lock,
 * through setParentalLock. Each change ends with refresh, which rereads Firestore and publishes
 * the result through the settings StateFlow, so collectors see the stored state rather than the
 * requested one.
 */
package com.lorrovo.rutinas.data.notifications

import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.rutinas.domain.repository.NotificationSettingsRepository
import com.lorrovo.rutinas.domain.repository.RemoteNotificationSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await

@Singleton
class FirebaseNotificationSettingsRepository @Inject constructor(
    private val session: AccountSessionProvider,
    private val devices: NotificationDeviceRegistration,
) : NotificationSettingsRepository {
    private val firestore = FirebaseFirestore.getInstance()
    /**
     * Holds default RemoteNotificationSettings until the first refresh replaces them.
     */
    private val current = MutableStateFlow(RemoteNotificationSettings())
    override val settings: StateFlow<RemoteNotificationSettings> = current.asStateFlow()
    /**
     * True when the running Firebase project id equals a fixed demo id; in that case per-device
     * documents are neither written nor read.
     */
    private val localDemo get() = FirebaseApp.getInstance().options.projectId == "demo-helpi"

    private val deviceId get() = devices.deviceId

    override suspend fun refresh() {
        current.value = read(session.usuarioActual())
    }

    /**
     * refresh runs afterwards so that deviceRegistered reflects the new registration.
     */
    override suspend fun registerCurrentDevice() {
        devices.register(); refresh()
    }

    override suspend fun setEnabled(enabled: Boolean) {
        val user = session.usuarioActual() ?: throw IllegalArgumentException("Iniciá sesión para cambiar los avisos.")
        val assisted = assistedRef(user)
        // The assisted person acts on their own document; any other role acts on the linked
        // person's document.
        if (user.rol == Rol.USUARIO) {
            val settings = assisted.collection("notification_settings").document("default").get().await()
            val parentalLock = settings.getBoolean("parentalLock") == true
            // With no linked tutor, the shared document is rewritten with the lock cleared, so a
            // stored lock cannot block a user who has no tutor.
            if (user.tutorVinculadoUid == null) updateSettings(assisted, enabled, parentalLock = false, user.uid)
            // The lock only blocks when a tutor is linked, and this check runs after the write on
            // the line above.
            if (parentalLock && user.tutorVinculadoUid != null) throw IllegalStateException("Tu tutor administra estos avisos.")
            // In the demo project the change stops at the shared document, if it was written, and
            // the device flag is left alone.
            if (localDemo) { refresh(); return }
            registerCurrentDevice()
            // A Firestore update fails on a document that does not exist, so device registration
            // runs first.
            assisted.collection("notification_devices").document(deviceId).update("enabled", enabled, "updatedAt", Timestamp.now()).await()
        } else {
            val settings = assisted.collection("notification_settings").document("default").get().await()
            val parentalLock = settings.getBoolean("parentalLock") == true
            // Keeps the stored lock value while applying the new enabled flag.
            updateSettings(assisted, enabled = enabled, parentalLock = parentalLock, user.uid)
        }
        refresh()
    }

    override suspend fun setParentalLock(enabled: Boolean) {
        val tutor = session.usuarioActual() ?: throw IllegalArgumentException("Iniciá sesión para administrar los avisos.")
        if (tutor.rol != Rol.TUTOR || tutor.usuarioACargoUid == null) throw IllegalArgumentException("Solo el tutor vinculado puede administrar el control parental.")
        val assisted = assistedRef(tutor)
        val settings = assisted.collection("notification_settings").document("default").get().await()
        // A missing enabled field counts as on, so changing the lock never turns notifications off
        // by itself.
        val enabledForAssisted = settings.getBoolean("enabled") ?: true
        updateSettings(assisted, enabledForAssisted, enabled, tutor.uid)
        refresh()
    }

    private suspend fun read(user: UsuarioSesion?): RemoteNotificationSettings {
        // A signed-out user, or a tutor with no linked person, gets the defaults without any
        // Firestore read.
        if (user == null || (user.rol == Rol.TUTOR && user.usuarioACargoUid == null)) {
            return RemoteNotificationSettings()
        }
        val assisted = assistedRef(user)
        val settings = assisted.collection("notification_settings").document("default").get().await()
        val parentalLock = settings.getBoolean("parentalLock") == true
        // The assisted user reads the per-device flag; tutors and the demo project read the shared settings.
        val enabled = if (user.rol == Rol.USUARIO && !localDemo) {
            assisted.collection("notification_devices").document(deviceId).get().await().getBoolean("enabled") ?: true
        } else {
            settings.getBoolean("enabled") ?: true
        }
        // Reads the device document a second time; only the assisted role can report a registered
        // device, so tutors always get false.
        val device = user.rol == Rol.USUARIO && assisted.collection("notification_devices").document(deviceId).get().await().exists()
        return RemoteNotificationSettings(enabled, parentalLock, deviceRegistered = device)
    }

    private fun assistedRef(user: UsuarioSesion): DocumentReference {
        // Throws for a non-USUARIO role with no linked person.
        val uid = if (user.rol == Rol.USUARIO) user.uid else user.usuarioACargoUid ?: throw IllegalArgumentException("No hay una persona asistida vinculada.")
        return assistedRef(uid)
    }

    private fun assistedRef(uid: String): DocumentReference {
        return firestore.collection("usuarios").document(uid)
    }

    /**
     * Merge leaves the document's other fields intact and creates the document if it is absent;
     * updatedByUid records who made the change.
     */
    private suspend fun updateSettings(assisted: DocumentReference, enabled: Boolean, parentalLock: Boolean, updatedByUid: String) {
        assisted.collection("notification_settings").document("default").set(mapOf(
            "enabled" to enabled,
            "parentalLock" to parentalLock,
            "updatedAt" to Timestamp.now(),
            "updatedByUid" to updatedByUid,
        ), SetOptions.merge()).await()
    }
}
