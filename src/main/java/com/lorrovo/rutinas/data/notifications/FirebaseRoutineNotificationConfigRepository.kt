/*
 * Finds the tutor's own notification configs for a routine whose stored name, days or time no
 * longer match that routine, then writes the routine's current values into them once the change is
 * accepted. previewUpdate collects the config ids, and confirmUpdate patches those ids. Both
 * methods read the same session and use configs under the assisted user's document.
 */
package com.lorrovo.rutinas.data.notifications

import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.repository.RoutineNotificationConfigRepository
import com.lorrovo.rutinas.domain.repository.RoutineNotificationUpdatePreview
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

@Singleton
class FirebaseRoutineNotificationConfigRepository @Inject constructor(private val session: AccountSessionProvider) : RoutineNotificationConfigRepository {
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    override suspend fun previewUpdate(routine: Rutina): RoutineNotificationUpdatePreview? {
        val current = session.usuarioActual() ?: return null
        if (current.rol != Rol.TUTOR) return null
        val assistedUid = current.usuarioACargoUid ?: return null
        if (routine.dias.isEmpty()) return null
        // A missing or blank start time is treated as "00:00". confirmUpdate normalizes it the
        // same way, so a config it patches matches the routine on the next preview.
        val scheduledTime = routine.horaInicio?.ifBlank { "00:00" } ?: "00:00"

        val candidates = configCollection(assistedUid)
            .whereEqualTo("routineId", routine.id)
            .whereEqualTo("createdByUid", current.uid)
            .get()
            .await()
            .documents
            .filter { document ->
                document.getTimestamp("cancelledAt") == null &&
                    !(document.getString("routineName") == routine.nombre &&
                        document.readDays() == routine.dias &&
                        document.getString("scheduledLocalTime") == scheduledTime)
            }
        // Null means there is nothing to update, as do the earlier returns for a non-tutor, no
        // assisted user or a routine without days.
        if (candidates.isEmpty()) return null
        return RoutineNotificationUpdatePreview(
            configIds = candidates.map { it.id },
            routineName = routine.nombre,
            scheduledDays = routine.dias,
            scheduledLocalTime = scheduledTime,
        )
    }

    override suspend fun confirmUpdate(preview: RoutineNotificationUpdatePreview, routine: Rutina, accepted: Boolean) {
        // The session and routine are checked again here instead of relying on the preview. The
        // patch also stores routine.version and the update time.
        if (!accepted) return
        val current = session.usuarioActual() ?: return
        if (current.rol != Rol.TUTOR) return
        val assistedUid = current.usuarioACargoUid ?: return
        if (routine.dias.isEmpty()) return
        val scheduledTime = routine.horaInicio?.ifBlank { "00:00" } ?: "00:00"
        val patch = mapOf(
            "routineVersion" to routine.version,
            "routineName" to routine.nombre,
            "scheduledDays" to routine.dias,
            "scheduledLocalTime" to scheduledTime,
            "updatedAt" to Timestamp.now(),
        )
        // Updates run one after another; if an await throws, the remaining ids stay unpatched.
        preview.configIds.forEach { id ->
            configCollection(assistedUid).document(id).update(patch).await()
        }
    }

    /**
     * Non-numeric entries are dropped, and a missing or non-list field reads as an empty list.
     */
    private fun DocumentSnapshot.readDays(): List<Int> =
        (get("scheduledDays") as? List<*>)?.mapNotNull { (it as? Number)?.toInt() } ?: emptyList()

    /**
     * Configs live at usuarios/{assistedUid}/notification_configs.
     */
    private fun configCollection(assistedUid: String): CollectionReference = firestore.collection("usuarios")
        .document(assistedUid)
        .collection("notification_configs")
}
