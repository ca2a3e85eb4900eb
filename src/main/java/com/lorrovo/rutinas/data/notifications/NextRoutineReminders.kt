/*
 * Keeps at most one upcoming routine start armed as alarms and posts a single reminder
 * notification before it. Changes to the session, the user's routines, the general preferences or
 * the power-save and idle modes lead to reconcile. reconcile picks the next occurrence through
 * NextRoutinePlanner, stores it as a JSON plan in private shared preferences and replaces the
 * previous plan's alarms. Each alarm comes back through receive: the occurrence alarm (offset 0)
 * plans again, while a reminder alarm is checked against the stored plan, the routine row and the
 * settings before anything is posted. A mutex serializes reconcile and receive around the stored
 * plan.
 */
package com.lorrovo.rutinas.data.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.lorrovo.frontend.features.rutinas.data.local.RoomProvider
import com.lorrovo.frontend.features.rutinas.data.local.RutinaEntity
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.account.GeneralPreferencesDataStore
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.presentation.MainActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class NextRoutineReminders @Inject constructor(
    @ApplicationContext private val context: Context,
    private val session: AccountSessionProvider,
    private val preferences: GeneralPreferencesDataStore,
    private val clock: NotificationClockSync
) {
    /**
     * These are getters, so the DAO and PowerManager are looked up again on every use rather than
     * once at construction.
     */
    private val dao get() = RoomProvider.get(context).rutinaDao()
    private val power get() = context.getSystemService(PowerManager::class.java)
    /**
     * Holds the JSON plan under "plan" and the "reconciliation_failed" flag; every read and write
     * of "plan" runs under the mutex, since setAlarm is only called from reconcile.
     */
    private val storage = context.getSharedPreferences("next_routine_reminders", Context.MODE_PRIVATE)
    private val alarms = context.getSystemService(AlarmManager::class.java)
    private val mutex = Mutex()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later reconciliations
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val powerReceiver = object : BroadcastReceiver() {
        // Power-save or idle changes affect the restricted flag and the choice between exact and
        // inexact alarms, so the plan is rebuilt.
        override fun onReceive(context: Context, intent: Intent) = requestReconciliation()
    }

    fun start() {
        ContextCompat.registerReceiver(
            context,
            powerReceiver,
            IntentFilter().apply {
                addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
                addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Re-plan whenever the signed-in user's routines or the general preferences change.
        scope.launch {
            combine(
                session.changes.flatMapLatest {
                    // Only the USUARIO role gets reminders; for any other role or no session an
                    // empty list is still emitted, so reconcile runs and clears the plan.
                    // flatMapLatest drops the previous user's DAO flow when the session changes.
                    if (it?.rol == Rol.USUARIO) dao.observarPorOwner(it.uid) else flowOf(emptyList())
                },
                preferences.preferences
            ) { _, _ -> }.collect { reconcileSafely() }
        }
    }

    fun requestReconciliation() {
        scope.launch {
            reconcileSafely()
        }
    }

    /**
     * Failures other than cancellation are absorbed and recorded as "reconciliation_failed"; the
     * next successful reconcile sets it back to false. Cancellation is rethrown so the coroutine
     * still stops.
     */
    private suspend fun reconcileSafely() {
        try {
            reconcile()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            storage.edit().putBoolean("reconciliation_failed", true).apply()
        }
    }

    /**
     * Returns null when the routine is not ACTIVA, is pending deletion or has no start time, or
     * when diasJson or horaInicio fails to parse, because runCatching absorbs the exception.
     * Example: diasJson "[1,3,5]" and horaInicio "07:30" give days {1,3,5} at 07:30, checked later
     * against DayOfWeek values.
     */
    private fun schedule(row: RutinaEntity) = runCatching {
        if (row.estado != "ACTIVA" || row.pendienteEliminacion) return@runCatching null
        val start = row.horaInicio ?: return@runCatching null
        RoutineSchedule(row.id, row.version, JSONArray(row.diasJson).let { array -> (0 until array.length()).map { array.getInt(it) }.toSet() }, LocalTime.parse(start))
    }.getOrNull()

    suspend fun reconcile() {
        mutex.withLock {
            val previous = storage.getString("plan", null)?.let(::JSONObject)
            val user = session.usuarioActual()?.takeIf { it.rol == Rol.USUARIO }
            val config = preferences.preferences.first()
            val now = Instant.now()
            val zone = ZoneId.systemDefault()
            clock.recordCurrentZone()
            // There is no plan without a USUARIO session or with notifications off; current is
            // then null, so the stored plan is removed and the previous alarms are cancelled
            // below.
            val plan = user?.takeIf { config.notificationsEnabled }?.let {
                NextRoutinePlanner.next(dao.listarPorOwner(it.uid).mapNotNull(::schedule), now, zone)
            }
            val current = plan?.let {
                JSONObject()
                    .put("owner", user!!.uid)
                    .put("routine", it.routine.id)
                    .put("revision", it.routine.revision)
                    .put("occurrence", it.occurrence.toEpochMilli())
                    .put("zone", zone.id)
                    .put("time", it.routine.time.toString())
            }
            // All six fields are compared as strings, so a new revision, time or zone counts as a
            // new occurrence even if the instant is unchanged.
            val sameOccurrence = previous != null && current != null && listOf("owner", "routine", "revision", "occurrence", "zone", "time")
                .all { previous.getString(it) == current.getString(it) }
            if (sameOccurrence) {
                // Already shown offsets are carried over so re-planning the same occurrence does
                // not repeat a reminder.
                current!!.put("shown", previous!!.optJSONArray("shown") ?: JSONArray())
            }
            // For the same occurrence the list stored when it was first planned is kept instead of
            // being recomputed from now.
            current?.put("scheduled", if (sameOccurrence) previous!!.optJSONArray("scheduled") ?: JSONArray(plan!!.reminders(now).keys.toList()) else JSONArray(plan!!.reminders(now).keys.toList()))
            current?.put("powerSave", power.isPowerSaveMode)?.put("idle", power.isDeviceIdleMode)
            // Delivery may be late in power-save or idle mode, or on Android 12 and later when
            // exact alarms are not permitted.
            val delayed = power.isPowerSaveMode || power.isDeviceIdleMode || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarms.canScheduleExactAlarms())
            // A restriction seen earlier for the same occurrence is kept until the plan changes.
            current?.put("restricted", if (!delayed) sameOccurrence && previous!!.optBoolean("restricted") else true)
            val staged = storage.edit()
            if (current == null) staged.remove("plan") else staged.putString("plan", current.toString())
            // The plan is committed synchronously before any alarm changes; if commit returns
            // false, check throws IllegalStateException and no alarm is touched.
            check(staged.putBoolean("reconciliation_failed", false).commit())
            previous?.let {
                // Offset 0 is the occurrence alarm and 1, 5 and 10 are reminder minutes. Example:
                // occurrence 08:00, now 07:57, same occurrence: the 10 and 5 alarms (07:50, 07:55)
                // are left alone, while 1 and 0 are cancelled and set again.
                listOf(0, 1, 5, 10).forEach { offset ->
                    // For the same occurrence only reminders still ahead are cancelled; they are set again below.
                    if (!sameOccurrence || offset <= 0 || it.getLong("occurrence") - offset * 60_000L > now.toEpochMilli()) {
                        // The cancel only matches if pending rebuilds an equal PendingIntent, so
                        // the previous plan's fields are used.
                        alarms.cancel(pending(it, offset))
                    }
                    // Notifications of the previous occurrence are removed only when the
                    // occurrence changed; the tag and id 0 match those used by notify in receive.
                    if (!sameOccurrence) context.getSystemService(NotificationManager::class.java).cancel(action(it, offset), 0)
                }
            }
            current?.let { value ->
                plan!!.reminders(now).forEach { (offset, at) -> setAlarm(at, pending(value, offset)) }
                // The occurrence alarm returns to receive with offset 0, which plans the following
                // occurrence.
                setAlarm(plan.occurrence, pending(value, 0))
            }
        }
    }

    private fun setAlarm(at: Instant, intent: PendingIntent) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarms.canScheduleExactAlarms()) {
                alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at.toEpochMilli(), intent); return
            }
        } catch (error: SecurityException) {
            // If the exact alarm is refused, the plan just committed is marked restricted so
            // receive treats delivery as possibly late, then the inexact alarm below is set.
            storage.getString("plan", null)?.let(::JSONObject)?.let { check(storage.edit().putString("plan", it.put("restricted", true).toString()).commit()) }
        }
        // Inexact fallback when exact alarms are not allowed.
        alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at.toEpochMilli(), intent)
    }

    /**
     * The action gives each owner, routine, occurrence and offset its own PendingIntent, since the
     * intents differ only by action with request code 0. It also serves as the notification tag.
     * Example: owner u1, routine r9, occurrence M and offset 5 give com.lorrovo.next.u1.r9.M.5.
     */
    private fun action(plan: JSONObject, offset: Int) = "com.lorrovo.next.${plan.getString("owner")}.${plan.getString("routine")}.${plan.getLong("occurrence")}.$offset"
    /**
     * FLAG_UPDATE_CURRENT refreshes the offset extra on an existing PendingIntent with the same
     * action.
     */
    private fun pending(plan: JSONObject, offset: Int) = PendingIntent.getBroadcast(context, 0, Intent(context, NextRoutineReminderReceiver::class.java).setAction(action(plan, offset)).putExtra("offset", offset), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    suspend fun receive(intent: Intent) {
        val offset = intent.getIntExtra("offset", 0)
        // The occurrence alarm and any unknown offset only plan again. reconcile takes the mutex
        // itself and Mutex is not reentrant, so it runs before withLock.
        if (offset == 0 || offset !in listOf(1, 5, 10)) { reconcile(); return }
        mutex.withLock {
            // An alarm whose action does not match the stored plan belongs to an earlier
            // occurrence and is dropped.
            val plan = storage.getString("plan", null)?.let(::JSONObject) ?: return; if (intent.action != action(plan, offset)) return
            if (session.usuarioActual()?.uid != plan.getString("owner") || session.usuarioActual()?.rol != Rol.USUARIO) return
            val now = Instant.now(); val occurrence = Instant.ofEpochMilli(plan.getLong("occurrence"))
            val attempted = plan.optJSONArray("shown") ?: JSONArray()
            // A plan without "scheduled" falls back to all three reminder offsets.
            val scheduled = plan.optJSONArray("scheduled") ?: JSONArray(listOf(10, 5, 1))
            // Yields the offset to deliver, or null for none, from the fired offset, the scheduled
            // and already shown offsets, and whether delivery may be late, now or when the plan
            // was made.
            val deliveryOffset = ReminderDeliveryPolicy.deliveryOffset(
                offset,
                (0 until scheduled.length()).map(scheduled::getInt).toSet(),
                (0 until attempted.length()).map(attempted::getInt).toSet(),
                occurrence,
                now,
                plan.optBoolean("restricted") || power.isPowerSaveMode || power.isDeviceIdleMode || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarms.canScheduleExactAlarms())
            ) ?: return
            val row = dao.buscar(plan.getString("routine")) ?: return
            val entity = schedule(row) ?: return
            // The stored plan must still match the routine, the time zone and the weekday.
            if (row.ownerUid != plan.getString("owner") || row.version != plan.getLong("revision") || row.horaInicio != plan.getString("time") || ZoneId.systemDefault().id != plan.getString("zone") || occurrence.atZone(ZoneId.systemDefault()).dayOfWeek.value !in entity.days) return
            // If notifications are off in preferences, or POST_NOTIFICATIONS is not granted on
            // Android 13 and later, nothing is posted and "shown" stays unchanged.
            val current = preferences.preferences.first(); if (!current.notificationsEnabled || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED)) return
            val manager = NotificationManagerCompat.from(context); if (!manager.areNotificationsEnabled()) return
            // Marks every scheduled offset at or above the one being delivered as shown. Example:
            // scheduled [10, 5, 1] with deliveryOffset 5 adds 10 and 5, so a late 10-minute alarm
            // posts nothing. It is written before posting, and only after the preference and
            // permission checks pass.
            check(storage.edit().putString("plan", plan.put("shown", JSONArray(((0 until attempted.length()).map(attempted::getInt) + (0 until scheduled.length()).map(scheduled::getInt).filter { it >= deliveryOffset }).distinct())).toString()).commit())
            val minutes = ReminderDeliveryPolicy.remainingMinutes(occurrence, now)
            // The app cannot change a channel's sound or vibration after creating it, so each
            // combination gets its own id, for example helpi_local_true_false.
            val channelId = "helpi_local_${current.soundEnabled}_${current.vibrationEnabled}"
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            val channel = NotificationChannel(
                channelId,
                "Recordatorios de rutinas",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            if (!current.soundEnabled) {
                channel.setSound(null, null)
            }
            channel.enableVibration(current.vibrationEnabled)
            notificationManager.createNotificationChannel(channel)
            val data = Bundle().apply {
                putString("schemaVersion", "1")
                // A name-based UUID of the action string, so the same reminder always yields the
                // same eventId.
                putString(
                    "eventId",
                    UUID.nameUUIDFromBytes(
                        action(plan, deliveryOffset).toByteArray(Charsets.UTF_8)
                    ).toString()
                )
                putString("eventType", "routine.reminder")
                putString("recipientUid", row.ownerUid)
                putString("ownerUid", row.ownerUid)
                putString("resourceId", row.id)
                putString("resourceRevision", row.version.toString())
                putString("expiresAt", occurrence.toString())
                putString("destination", "routines")
                putString("title", "Tu rutina esta por comenzar")
                // Example: minutes 1 gives "minuto", any other value "minutos".
                putString("body", "La rutina comienza en $minutes ${if (minutes == 1L) "minuto" else "minutos"}.")
            }
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java)
                    .setAction(action(plan, deliveryOffset))
                    .putExtra("notification_data", data),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The session is read again because the suspending calls above let the user change
            // meanwhile; a different user gets nothing, though "shown" is already written.
            val latest = session.usuarioActual()
            if (latest?.uid != row.ownerUid) return
            // Only one reminder per occurrence stays visible.
            (listOf(10, 5, 1) - deliveryOffset).forEach {
                context.getSystemService(NotificationManager::class.java)
                    .cancel(action(plan, it), 0)
            }
            // setTimeoutAfter removes the notification when the occurrence time is reached.
            manager.notify(
                action(plan, deliveryOffset),
                0,
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(data.getString("title"))
                    .setContentText(data.getString("body"))
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setTimeoutAfter(occurrence.toEpochMilli() - now.toEpochMilli())
                    .build()
            )
        }
    }
}
