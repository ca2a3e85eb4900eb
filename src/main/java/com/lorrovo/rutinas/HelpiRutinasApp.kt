package com.lorrovo.rutinas

import android.app.Application
import androidx.work.Configuration

import com.google.firebase.FirebaseApp
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.notifications.ExecutionNotificationSync
import com.lorrovo.rutinas.data.notifications.NextRoutineReminders
import com.lorrovo.rutinas.data.notifications.NotificationDeviceRegistration
import com.lorrovo.rutinas.data.notifications.NotificationRegistrationWorker
import com.lorrovo.rutinas.data.sync.SensitiveActionCleanupWorker
import com.lorrovo.rutinas.security.data.SensitiveActionPendingCleanup

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@HiltAndroidApp(Application::class)
class HelpiRutinasApp : Hilt_HelpiRutinasApp(), Configuration.Provider {
    // WorkManager starts on demand from this where no InitializationProvider runs (the workers find their
    // dependencies through Hilt entry points, so the default factory serves).
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    @Inject lateinit var pendingCleanup: SensitiveActionPendingCleanup
    @Inject lateinit var executionNotifications: ExecutionNotificationSync
    @Inject lateinit var nextRoutineReminders: NextRoutineReminders
    @Inject lateinit var notificationDevices: NotificationDeviceRegistration
    @Inject lateinit var session: AccountSessionProvider
    override fun onCreate() {
        initializeConfiguredFirebase()
        // Hilt injects the fields in super.onCreate, so they are used only after it.
        super.onCreate()
        executionNotifications.activate()
        nextRoutineReminders.start()
        // Each task has its own scope, so a failed cleanup cannot cancel the session collector.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            pendingCleanup.cancelOnProcessStart()
        }
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            var previousUid: String? = null
            // On sign-out or account change, drop the device association and re-register for the new user
            session.changes.collect { sesion ->
                if (sesion?.uid != previousUid || sesion == null) {
                    // A first sign-in with no prior user keeps the current association.
                    if (previousUid != null || sesion == null) {
                        notificationDevices.invalidateLocalAssociation()
                    }
                    if (sesion != null) NotificationRegistrationWorker.enqueue(this@HelpiRutinasApp)
                    previousUid = sesion?.uid
                }
            }
        }
        SensitiveActionCleanupWorker.schedule(this)
    }

    private fun initializeConfiguredFirebase() {
        // FirebaseInitProvider does this before onCreate on a device; a host that starts no content providers needs it here.
        FirebaseApp.initializeApp(this)
        val options = FirebaseApp.getInstance().options
        // Startup throws IllegalStateException when the default Firebase project id differs.
        check(options.projectId == "YOUR_FIREBASE_PROJECT_ID") {
            "Firebase project does not match the production build."
        }
    }
}
