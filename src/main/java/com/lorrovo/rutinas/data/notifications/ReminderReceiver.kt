/*
 * Shows a reminder notification built from a broadcast's extras, and does nothing when
 * notification permission is missing on Android 13 and later. The sound and vibration flags select
 * one of four channels, created on each broadcast. When a routine id is present, the notification
 * gets an "Empezar" action that opens that routine's execution deep link inside this app.
 */
package com.lorrovo.rutinas.data.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) return

        // El canal se elige según sonido y vibración.
        val sound = intent.getBooleanExtra(EXTRA_SOUND, true)
        // Missing extras default to sound on and vibration off, giving
        // routine_reminders_sound_still.
        val vibration = intent.getBooleanExtra(EXTRA_VIBRATION, false)
        // A channel's sound and vibration can't be changed by the app after creation, so each
        // combination needs its own id.
        val channelId = "routine_reminders_${if (sound) "sound" else "quiet"}_" +
            if (vibration) "vibrate" else "still"

        val routineId = intent.getStringExtra(EXTRA_ROUTINE_ID)
        // The id's hash as request code keeps each routine's PendingIntent distinct; without an
        // id, no action is added.
        val openIntent = routineId?.let {
            PendingIntent.getActivity(
                context, it.hashCode(),
                Intent(Intent.ACTION_VIEW, Uri.parse("helpi://rutinas/ejecucion/$it"))
                    .setPackage(context.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        val manager = NotificationManagerCompat.from(context)
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(channelId, "Recordatorios de rutinas",
                NotificationManager.IMPORTANCE_DEFAULT).apply {
                enableVibration(vibration)
                // A quiet channel clears the default sound.
                if (!sound) setSound(null, null)
            },
        )

        // The notification repeats the channel's choices and is fully silent only when both flags
        // are off.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(intent.getStringExtra(EXTRA_TITLE).orEmpty())
            .setContentText(intent.getStringExtra(EXTRA_TEXT).orEmpty())
            .setVibrate(if (vibration) longArrayOf(0, 180) else longArrayOf(0))
            .setSilent(!sound && !vibration)
            .setAutoCancel(true)
            .apply {
                openIntent?.let { addAction(0, "Empezar", it) }
            }
            .build()
        // The action's hash is the id, so a later broadcast with the same action replaces the
        // earlier notification, and broadcasts without an action all share id 0.
        manager.notify(intent.action?.hashCode() ?: 0, notification)
    }

    companion object {
        /**
         * Senders must use these keys; a missing title or text shows as empty.
         */
        const val EXTRA_ROUTINE_ID = "routine_id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_TEXT = "text"
        const val EXTRA_SOUND = "sound"
        const val EXTRA_VIBRATION = "vibration"
    }
}
