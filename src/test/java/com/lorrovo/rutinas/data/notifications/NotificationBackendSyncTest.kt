package com.lorrovo.rutinas.data.notifications

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity
import com.lorrovo.frontend.features.rutinas.data.local.RoomProvider
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.backend.NotificationApiClient
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.rutinas.security.data.EmailActionRepository
import com.lorrovo.rutinas.security.data.SensitiveActionPendingCleanup
import com.lorrovo.stubs.NotificationBackendStub
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.URI
import com.lorrovo.rutinas.BuildConfig

/**
 * J24: after sign-in the registration worker's three steps reach the backend stand-in (the device, a
 * finished execution's start and completion, the time zone); sign-out unregisters the device.
 */
@RunWith(AndroidJUnit4::class)
class NotificationBackendSyncTest {
    @Test
    fun afterSignInTheDeviceAFinishedExecutionAndTheTimeZoneReachTheBackend() = runBlocking<Unit> {
        NotificationBackendStub.start(URI(BuildConfig.NOTIFICATION_API_URL).port)
        val app = ApplicationProvider.getApplicationContext<Application>()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        val session = AccountSessionProvider(app, SensitiveActionPendingCleanup(RoomProvider.get(app), EmailActionRepository()))
        val api = NotificationApiClient()
        val executions = ExecutionNotificationSync(app, session, api).apply { activate() }
        val devices = NotificationDeviceRegistration(app, session, api)
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secreto123").await().user!!.uid
        session.update(UsuarioSesion(uid, Rol.USUARIO))
        val finished = EjecucionEntity("e1", uid, "r1", "{\"nombre\":\"Mañana\"}", 2, "FINALIZADA", false,
            System.currentTimeMillis() - 60_000, System.currentTimeMillis())
        RoomProvider.get(app).ejecucionDao().guardar(finished)

        NotificationClockSync(app, session, api).synchronize()
        devices.register()
        executions.synchronize()

        val user = FirebaseFirestore.getInstance().collection("usuarios").document(uid)
        val device = user.collection("notification_devices").document(devices.deviceId)
        assertTrue(device.get().await().getString("fcmToken")!!.isNotBlank())
        assertEquals("FINALIZADA", user.collection("ejecuciones").document("e1").get().await().getString("estado"))
        assertEquals(ExecutionSyncState.CONFIRMED, ExecutionNotificationSync.localState(app, finished))
        val settings = user.collection("notification_settings").document("default").get().await()
        assertEquals(ZoneId.systemDefault().id, settings.getString("timeZone"))
        devices.unregister()
        assertFalse(device.get().await().exists())
    }
}
