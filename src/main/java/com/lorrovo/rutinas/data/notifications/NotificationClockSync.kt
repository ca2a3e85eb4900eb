/*
 * Reports the device's notification time zone to the backend for signed-in accounts with the
 * USUARIO role. recordCurrentZone caches the zone per account and enqueues the registration worker
 * when it changed; synchronize posts the pending operation id and zone, then acknowledges them.
 * mutex guards every cache access, and sendMutex allows one send at a time.
 */
package com.lorrovo.rutinas.data.notifications

import android.content.Context
import com.lorrovo.rutinas.BuildConfig
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.backend.NotificationApiClient
import com.lorrovo.rutinas.domain.port.Rol
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

@Singleton
class NotificationClockSync @Inject constructor(
    @ApplicationContext private val context: Context,
    private val session: AccountSessionProvider,
    private val api: NotificationApiClient,
) {
    private val cache = NotificationClockCache(
        context.getSharedPreferences("notification_clock", Context.MODE_PRIVATE),
    )
    private val mutex = Mutex()
    /**
     * Unlike mutex, this is held across the network call, so recordCurrentZone can still record a
     * new zone while a send waits.
     */
    private val sendMutex = Mutex()

    /** Records the current zone and schedules registration when it changed. */
    suspend fun recordCurrentZone() {
        mutex.withLock {
            val uid = session.usuarioActual()?.takeIf { it.rol == Rol.USUARIO }?.uid ?: return@withLock
            if (cache.record(uid, notificationTimeZone(ZoneId.systemDefault()))) {
                NotificationRegistrationWorker.enqueue(context)
            }
        }
    }

    /** Sends the pending zone operation to the backend and acknowledges it once accepted. */
    suspend fun synchronize() {
        // Without a configured API URL, nothing is sent and the zone is not recorded either.
        if (BuildConfig.NOTIFICATION_API_URL.isBlank()) return
        recordCurrentZone()
        sendMutex.withLock {
            val usuario = session.usuarioActual()?.takeIf { it.rol == Rol.USUARIO } ?: return
            // If the zone changes after this read, record stores a new operation id, and
            // acknowledge, which compares ids, leaves the newer operation pending.
            val pending = mutex.withLock { cache.pending(usuario.uid) } ?: return
            val (operation, zone) = pending
            api.call(
                "/v1/notifications/time-zone",
                JSONObject().put("operationId", operation).put("timeZone", zone),
                usuario.uid,
            )
            mutex.withLock {
                // A different account may have started sign-in while this response was waiting.
                if (session.usuarioActual()?.uid == usuario.uid) cache.acknowledge(usuario.uid, operation, zone)
            }
        }
    }
}
