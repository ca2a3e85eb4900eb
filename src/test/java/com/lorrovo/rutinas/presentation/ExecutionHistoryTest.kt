package com.lorrovo.rutinas.presentation

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.BuildConfig
import com.lorrovo.rutinas.HelpiRutinasApp
import com.lorrovo.rutinas.data.backend.NotificationApiClient
import com.lorrovo.rutinas.data.notifications.NotificationRegistrationWorker
import com.lorrovo.rutinas.data.notifications.RoutineNotificationMessagingService
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.stubs.NotificationBackendStub
import java.net.URI
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** J9 from the app's start: the history of finished runs, opened from a routine.completed notification. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class ExecutionHistoryTest {
    @get:Rule(order = 0) val room = RoomOnMainThread()
    @get:Rule(order = 1) val compose = createEmptyComposeRule(MainThreadTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<HelpiRutinasApp>()

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text))[0].performClick()
    }

    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))

    @Test
    fun twoFinishedRunsAreListedWithOlderPagesAndAnEntryShowsItsSyncState() {
        NotificationBackendStub.start(URI(BuildConfig.NOTIFICATION_API_URL).port)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val uid = runBlocking {
            val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("${UUID.randomUUID()}@example.com", "secreto1").await().user!!.uid
            FirebaseFirestore.getInstance().collection("usuarios").document(uid).collection("rutinas").document("r1").set(mapOf("nombre" to "Mañana",
                "actividades" to listOf(mapOf("id" to "a1", "nombre" to "Baño", "pasos" to listOf(mapOf("id" to "p1", "nombre" to "Lavarse")))))).await()
            // 49 older runs finished on another device reach the backend as the app reports them; with the two
            // run below they fill more than a page (50).
            val api = NotificationApiClient()
            repeat(49) { i ->
                val startedAt = System.currentTimeMillis() - (i + 1) * 3_600_000L
                val run = JSONObject(mapOf("operationId" to "otro-$i", "ownerUid" to uid, "routineId" to "r1", "executionId" to "otro-$i",
                    "startedAt" to startedAt, "timeZone" to "UTC", "snapshot" to JSONObject(mapOf("id" to "r1", "nombre" to if (i == 48) "Noche" else "Tarde"))))
                api.call("/v1/executions/start", run, uid)
                api.call("/v1/executions/complete", run.put("completedAt", startedAt + 60_000), uid)
            }
            uid
        }
        app.session.update(UsuarioSesion(uid, Rol.USUARIO))
        ActivityScenario.launch(MainActivity::class.java).use {
            repeat(2) {
                tap("Mañana")
                tap("Comenzar")
                tap("Finalizar rutina")
                tap("Volver a mis rutinas")
            }
            val ejecuciones = FirebaseFirestore.getInstance().collection("usuarios").document(uid).collection("ejecuciones")
            // The finished runs enqueued the sync; WorkManager keeps it waiting for its network constraint here: run it.
            runBlocking(Dispatchers.IO) { TestListenableWorkerBuilder<NotificationRegistrationWorker>(app).build().doWork() }
            assertEquals(51, runBlocking { ejecuciones.whereEqualTo("estado", "FINALIZADA").get().await().documents.size })
        }

        // A routine.completed push about one of the other device's runs opens it in the history.
        val push = Intent("com.google.firebase.MESSAGING_EVENT")
        mapOf("schemaVersion" to "1", "eventId" to "ev1", "eventType" to "routine.completed", "recipientUid" to uid, "ownerUid" to uid,
            "resourceId" to "r1", "resourceRevision" to "1", "expiresAt" to Instant.now().plusSeconds(600).toString(),
            "destination" to "routines", "title" to "Helpi", "body" to "Novedades", "executionId" to "otro-0",
        ).forEach { (name, value) -> push.putExtra(name, value) }
        val service = Robolectric.buildService(RoutineNotificationMessagingService::class.java, push).create().startCommand(0, 1).get()
        compose.waitUntil(10_000) { shadowOf(service).isStoppedBySelf }
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        ActivityScenario.launch<MainActivity>(shadowOf(notification.contentIntent).savedIntent).use {
            waitFor("Resumen de esta rutina finalizada.")
            compose.onNodeWithText("Tarde").assertExists()
            compose.onNodeWithText("Sincronizada").assertExists()
            // Back to the list: both runs of this device, then the older page on request.
            tap("Historial")
            waitFor("Historial de rutinas")
            assertEquals(2, compose.onAllNodes(hasText("Mañana")).fetchSemanticsNodes().size)
            scrollTo("Cargar mas")
            tap("Cargar mas")
            compose.waitUntil(10_000) { runCatching { scrollTo("Noche") }.isSuccess }
            compose.onNodeWithText("Cargar mas").assertDoesNotExist()
            // One of this device's runs: its detail, steps and sync state.
            scrollTo("Mañana")
            tap("Mañana")
            waitFor("1. Lavarse")
            compose.onNodeWithText("Sincronizada").assertExists()
        }
    }
}
