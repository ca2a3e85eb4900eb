/*
 * Asks the backend function sendRoutineNotification to push a manual routine reminder to the
 * assisted user's devices, and maps the reply into a RoutineNotificationResult.
 */
package com.lorrovo.rutinas.data.notifications

import com.lorrovo.rutinas.data.backend.HelpiBackendClient
import com.lorrovo.rutinas.domain.repository.RoutineNotificationResult
import com.lorrovo.rutinas.domain.repository.RoutineNotificationSender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FirebaseRoutineNotificationSender @Inject constructor(private val backend: HelpiBackendClient) : RoutineNotificationSender {
    override suspend fun sendManual(
        assistedUid: String,
        routineId: String,
        routineName: String,
        scheduledLocalTime: String,
    ): RoutineNotificationResult = runCatching {
        // Any exception from the call becomes Failed, with a different message than a reply that
        // reports no delivery.
        val data = backend.call(
            "sendRoutineNotification",
            mapOf(
                "assistedUid" to assistedUid,
                "routineId" to routineId,
                "routineName" to routineName,
                "scheduledLocalTime" to scheduledLocalTime,
            ),
        )
        // Either skip reason wins before the count is read. Otherwise only a numeric sent above
        // zero is Sent, so sent 0 or a missing sent becomes Failed.
        when {
            data.get("skipped") == "no-enabled-devices" || data.get("skipped") == "disabled" -> RoutineNotificationResult.NoEnabledDevices
            (data.get("sent") as? Number)?.toInt()?.let { it > 0 } == true -> RoutineNotificationResult.Sent
            else -> RoutineNotificationResult.Failed("No se pudo entregar el aviso.")
        }
    }.getOrElse { RoutineNotificationResult.Failed("No se pudo enviar el aviso.") }
}
