/*
 * Turns incoming push data messages into system notifications for the signed-in user, and hands
 * token refreshes to NotificationRegistrationWorker. A message is shown only if the session uid
 * equals the FirebaseAuth uid, the payload parses, and the stored preferences, the runtime
 * permission and the system setting all allow it. A shared-preferences store, locked at class
 * level, records each user-and-event key until its expiry, so repeated deliveries are dropped. The
 * channel is chosen from the sound and vibration preferences, and the session is checked again
 * right before notify.
 */
package com.lorrovo.rutinas.data.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorrovo.rutinas.data.account.GeneralPreferencesDataStore
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.presentation.MainActivity

import dagger.hilt.android.AndroidEntryPoint

import java.time.Instant

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint(FirebaseMessagingService::class)
class RoutineNotificationMessagingService : Hilt_RoutineNotificationMessagingService() {

    @Inject lateinit var preferences: GeneralPreferencesDataStore
    @Inject lateinit var session: SessionProvider

    /**
     * The token argument is unused; the worker is only enqueued.
     */
    override fun onNewToken(token: String) {
        NotificationRegistrationWorker.enqueue(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // With no current session, the message is dropped silently.
        val user = session.usuarioActual()?.uid ?: return
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser?.uid != user) return
        // The payload is parsed against this uid; a null result drops the message.
        val payload = NotificationPayload.parse(message.data, user) ?: return
        // Blocks the calling thread until the preferences flow emits its first snapshot.
        val snapshot = runBlocking(Dispatchers.IO) { preferences.preferences.first() }
        if (!snapshot.notificationsEnabled) return
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        val manager = NotificationManagerCompat.from(this)
        if (!manager.areNotificationsEnabled()) return
        val eventStore = getSharedPreferences("notification_events", MODE_PRIVATE)
        val key = "$user:${payload.eventId}"
        val now = Instant.now().toEpochMilli()
        // Claims the event until it expires so it is shown only once; expired entries are pruned.
        val claimedLocally = synchronized(RoutineNotificationMessagingService::class.java) {
            // Default 0 means never claimed; a stored expiry still in the future means this key
            // was already shown. This return, like the one at 65, exits onMessageReceived itself.
            if (eventStore.getLong(key, 0) > now) {
                return
            }
            // Only Long values later than now count as live claims; everything else is removed
            // below.
            val activeEntries = eventStore.all.filterValues { it is Long && it > now }
            // At 5000 live claims, new events are dropped rather than stored.
            if (activeEntries.size >= 5000) return
            val editor = eventStore.edit()
            eventStore.all.keys
                .filterNot { existingKey -> existingKey in activeEntries }
                .forEach { staleKey -> editor.remove(staleKey) }
            editor.putLong(key, payload.expiresAt.toEpochMilli()).commit()
        }
        if (!claimedLocally) return
        // One channel per flag pair, e.g. "helpi_updates_false_true", because a created channel's
        // sound and vibration can't be changed by the app.
        val channelId = "helpi_updates_${snapshot.soundEnabled}_${snapshot.vibrationEnabled}"
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(
                channelId,
                "Actualizaciones de Helpi",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                if (!snapshot.soundEnabled) {
                    setSound(null, null)
                }
                enableVibration(snapshot.vibrationEnabled)
            }
        )
        val extras = Bundle().apply {
            message.data.forEach { (name, value) -> putString(name, value) }
        }
        // The per-user, per-event action keeps PendingIntents with request code 0 distinct;
        // FLAG_UPDATE_CURRENT refreshes extras for a repeated key.
        val intent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java)
                .setAction("com.lorrovo.notification.$user.${payload.eventId}")
                .putExtra("notification_data", extras),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Re-checked because the account may have changed during the blocking read above.
        val displayedSession = session.usuarioActual()
        if (
            displayedSession?.uid != user ||
            FirebaseAuth.getInstance().currentUser?.uid != user
        ) return
        // Tag key with id 0 gives each user-event one slot; the timeout is the remaining lifetime,
        // e.g. expiry 60000 ms after now dismisses it after one minute.
        manager.notify(
            key,
            0,
            NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(payload.title)
            .setContentText(payload.body)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setContentIntent(intent)
            .addAction(0, "Abrir", intent)
            .setTimeoutAfter(payload.expiresAt.toEpochMilli() - now)
            .setAutoCancel(true)
            .build()
        )
    }
}
