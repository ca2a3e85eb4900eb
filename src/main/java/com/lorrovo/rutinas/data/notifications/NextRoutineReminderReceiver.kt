/*
 * Runs reminder broadcasts off the main thread, hands each intent to the injected reminders, and
 * requests reconciliation when handling fails with anything but cancellation.
 */
package com.lorrovo.rutinas.data.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint(BroadcastReceiver::class)
class NextRoutineReminderReceiver : Hilt_NextRoutineReminderReceiver() {
    @Inject
    lateinit var reminders: NextRoutineReminders

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects reminders in onReceive, so this call must come before
        // reminders is used.
        super.onReceive(context, intent)
        // Keeps the broadcast pending after onReceive returns; the finally block finishes it on
        // success, failure or cancellation.
        val pendingResult = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                reminders.receive(intent)
            } catch (failure: CancellationException) {
                throw failure
            } catch (error: Exception) {
                reminders.requestReconciliation()
            } finally {
                pendingResult.finish()
            }
        }
    }
}
