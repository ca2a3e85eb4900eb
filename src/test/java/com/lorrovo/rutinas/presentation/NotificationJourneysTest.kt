/*
 * Runs MainActivity, the reminder receiver, the messaging service and the registration worker on
 * Robolectric against Firebase and the notification backend, checking reminders, push messages,
 * upload of finished runs and the history screen. Before each test signIn starts the backend,
 * grants the notification permission, gives the network internet capability, creates a new
 * Firebase user and sets the app's session, so every routine, run and message below belongs to
 * that uid. Helpers write routine r1 to Firestore, store finished runs in Room, build push data
 * and deliver it, while waitUntil pumps the main looper as it polls.
 */
package com.lorrovo.rutinas.presentation

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity
import com.lorrovo.frontend.features.rutinas.data.local.RoomProvider
import com.lorrovo.rutinas.HelpiRutinasApp
import com.lorrovo.rutinas.data.backend.NotificationApiClient
import com.lorrovo.rutinas.data.notifications.NotificationRegistrationWorker
import com.lorrovo.rutinas.data.notifications.ReminderReceiver
import com.lorrovo.rutinas.data.notifications.RoutineNotificationMessagingService
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.stubs.NotificationBackendStub
import com.lorrovo.rutinas.BuildConfig
import java.net.URI
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J9 the history, J22 reminders, J23 push messages, J24 the notification backend and J25 the execution link, from the app's own start. */
@RunWith(AndroidJUnit4::class)
class NotificationJourneysTest {
    @get:Rule(order = 0) val room = RoomOnMainThread()
    @get:Rule(order = 1) val compose = createEmptyComposeRule(MainThreadTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<HelpiRutinasApp>()
    /**
     * A getter, so each read returns the notification manager's current list rather than one taken
     * at construction.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private lateinit var uid: String

    @Before
    fun signIn() = runBlocking<Unit> {
        NotificationBackendStub.start(URI(BuildConfig.NOTIFICATION_API_URL).port)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric's network has no capabilities until given some: the device is online.
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // A random email gives each test its own user and uid, so no test sees another's
        // documents.
        uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("${UUID.randomUUID()}@example.com", "secreto123")
            .await().user!!.uid
        app.session.update(UsuarioSesion(uid, Rol.USUARIO))
    }

    /**
     * Writes routine r1 under the user's document; a start on a Wednesday at 10:15:20 gives dias
     * [3] and horaInicio "10:15:20", while no start gives an empty dias and a null horaInicio.
     */
    private fun routine(start: LocalDateTime? = null) = runBlocking<Unit> {
        FirebaseFirestore.getInstance().collection("usuarios").document(uid).collection("rutinas").document("r1").set(
            mapOf("nombre" to "Mañana", "dias" to listOfNotNull(start?.dayOfWeek?.value), "horaInicio" to start?.toLocalTime()?.toString(),
                "actividades" to listOf(mapOf("id" to "a1", "nombre" to "Aseo", "pasos" to listOf(mapOf("id" to "p1", "nombre" to "Lavarse la cara", "pictogramaRef" to "lavarse"))))),
        ).await()
    }

    @Test
    fun theNextRoutinesFiveMinuteReminderShowsAndItsTapOpensTheRoutines() {
        // Due 5 minutes and 20 seconds from now, so the 5-minute alarm comes due within the test.
        val start = LocalDateTime.now().plusMinutes(5).plusSeconds(20).withNano(0)
        routine(start)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The routines screen brings the routine into the database, and the reminders plan from there.
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits until the reminders have been planned as three alarms for the routine brought
            // in by the routines screen.
            waitUntil { alarms.scheduledAlarms.size == 3 }
        }
        val fiveMinutes = alarms.scheduledAlarms.minBy { it.triggerAtTime }
        // Sleeps until 100 ms past the earliest trigger time, or not at all if it has passed, so
        // the receiver sees the reminder as due when the alarm's PendingIntent is sent by hand.
        Thread.sleep(maxOf(0, fiveMinutes.triggerAtTime - System.currentTimeMillis() + 100))
        fiveMinutes.operation!!.send()
        waitUntil { notifications.isNotEmpty() }

        assertEquals("La rutina comienza en 5 minutos.", shadowOf(notifications.single()).contentText)
        // Launches the activity with the intent saved in the notification's content PendingIntent,
        // as a tap would deliver it.
        ActivityScenario.launch<MainActivity>(shadowOf(notifications.single().contentIntent).savedIntent).use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Mañana").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Rutinas").assertIsSelected()
        }
    }

    @Test
    fun reminderReceiversStartActionOpensTheRoutinesExecution() {
        routine()
        // Broadcasts straight to ReminderReceiver with the routine id and title; idling the main
        // looper lets the receiver post its notification before it is read.
        app.sendBroadcast(Intent(app, ReminderReceiver::class.java).putExtra(ReminderReceiver.EXTRA_ROUTINE_ID, "r1")
            .putExtra(ReminderReceiver.EXTRA_TITLE, "Mañana"))
        shadowOf(Looper.getMainLooper()).idle()

        val start = notifications.single().actions.single()
        assertEquals("Empezar", start.title)
        val link = shadowOf(start.actionIntent).savedIntent
        assertEquals("helpi://rutinas/ejecucion/r1", link.dataString)
        // J25: the link, launched on MainActivity, opens that routine's execution.
        ActivityScenario.launch<MainActivity>(link).use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Paso 1 de 1").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /**
     * Stores a finished run in Room from Dispatchers.IO, as RoomOnMainThread asks of blocking Room
     * calls; the snapshot holds the one step, and by default the run started a minute ago and ends
     * now.
     */
    private fun finishedExecution(id: String = "e1", startedAt: Long = System.currentTimeMillis() - 60_000) = runBlocking<Unit>(Dispatchers.IO) {
        RoomProvider.get(app).ejecucionDao().guardar(EjecucionEntity(id, uid, "r1",
            """{"id":"r1","nombre":"Mañana","actividades":[{"id":"a1","nombre":"Aseo","pasos":[{"id":"p1","nombre":"Lavarse la cara"}]}]}""",
            1, "FINALIZADA", false, startedAt, System.currentTimeMillis()))
    }

    /**
     * Push data for run e1 of routine r1, with the signed-in uid as both recipient and owner;
     * expiresAt defaults to ten minutes ahead, and callers pass a past time or drop or replace
     * keys.
     */
    private fun message(eventType: String, destination: String, expiresAt: Instant = Instant.now().plusSeconds(600)) = mapOf(
        "schemaVersion" to "1", "eventId" to UUID.randomUUID().toString(), "eventType" to eventType,
        "recipientUid" to uid, "ownerUid" to uid, "resourceId" to "r1", "resourceRevision" to "1",
        "expiresAt" to expiresAt.toString(), "destination" to destination, "title" to "Helpi", "body" to "Novedades",
        "executionId" to "e1",
    )

    /** Opens the last notification's tap on MainActivity and waits for [shown]. */
    private fun tapNotification(shown: SemanticsMatcher) =
        ActivityScenario.launch<MainActivity>(shadowOf(notifications.single().contentIntent).savedIntent).use {
            compose.waitUntil(10_000) { compose.onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() }
        }

    @Test
    fun aCompletedRoutinesPushMessageOpensItsHistoryEntryAPictogramsOneTheLibraryAndBadOnesShowNothing() {
        finishedExecution()
        // None of these three posts anything: the first has already expired, the second is
        // routine.completed sent to pictograms, and the third lacks executionId.
        deliver(message("routine.completed", "routines", Instant.now().minusSeconds(1)))
        deliver(message("routine.completed", "pictograms"))
        deliver(message("routine.completed", "routines") - "executionId")
        assertTrue(notifications.isEmpty())

        deliver(message("routine.completed", "routines"))
        tapNotification(hasText("Resumen de esta rutina finalizada."))
        // Cancels the first notification, since tapNotification reads the single one left.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        deliver(message("pictogram.created", "pictograms"))
        tapNotification(hasContentDescription("Buscar pictograma"))
    }

    @Test
    fun afterSignInTheDeviceAFinishedExecutionAndTheTimeZoneReachTheBackendAndTheHistoryShowsItSynced() {
        finishedExecution()
        // A later run whose clock went back before it finished (it ends before it starts) holds up no other run.
        finishedExecution("e0", startedAt = System.currentTimeMillis() + 60_000)
        val work = WorkManager.getInstance(app)
        // Signing in enqueued the registration worker; it runs here as WorkManager runs it.
        waitUntil { work.getWorkInfosForUniqueWork("notification-device-registration").get().isNotEmpty() }
        // doWork is called on Dispatchers.IO, off the main thread that RoomOnMainThread serves,
        // and must return success before Firestore is checked.
        assertEquals(ListenableWorker.Result.success(),
            runBlocking(Dispatchers.IO) { TestListenableWorkerBuilder<NotificationRegistrationWorker>(app).build().doWork() })

        val user = FirebaseFirestore.getInstance().collection("usuarios").document(uid)
        runBlocking {
            // The worker registered a device with a non-blank FCM token, uploaded run e1 as
            // FINALIZADA and stored the device's time zone in notification_settings/default.
            assertTrue(user.collection("notification_devices").get().await().documents.single().getString("fcmToken")!!.isNotBlank())
            assertEquals("FINALIZADA", user.collection("ejecuciones").document("e1").get().await().getString("estado"))
            assertEquals(ZoneId.systemDefault().id,
                user.collection("notification_settings").document("default").get().await().getString("timeZone"))
        }
        deliver(message("routine.completed", "routines"))
        tapNotification(hasText("Sincronizada"))
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits for the text and clicks its first match, since the same label can sit in more than one
     * node.
     */
    private fun tap(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text))[0].performClick()
    }

    /**
     * Scrolls the first scrollable container until a node with the text is composed.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))

    /** J9: the history of finished runs, opened from a routine.completed notification. */
    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    fun twoFinishedRunsAreListedWithOlderPagesAndAnEntryShowsItsSyncState() {
        routine()
        // 49 older runs finished on another device reach the backend as the app reports them; with the two run
        // below they fill more than a page (50).
        runBlocking {
            val api = NotificationApiClient()
            // Run i starts i + 1 hours ago and ends a minute later: i = 0 is the newest, and i =
            // 48, named Noche, is the oldest at 49 hours, so it only comes with the older page;
            // the rest are named Tarde.
            repeat(49) { i ->
                val startedAt = System.currentTimeMillis() - (i + 1) * 3_600_000L
                val run = JSONObject(mapOf("operationId" to "otro-$i", "ownerUid" to uid, "routineId" to "r1", "executionId" to "otro-$i",
                    "startedAt" to startedAt, "timeZone" to "UTC", "snapshot" to JSONObject(mapOf("id" to "r1", "nombre" to if (i == 48) "Noche" else "Tarde"))))
                api.call("/v1/executions/start", run, uid)
                // The same JSON object is reused for completion with completedAt added.
                api.call("/v1/executions/complete", run.put("completedAt", startedAt + 60_000), uid)
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // Goes through routine Mañana twice, leaving two finished runs on this device.
            repeat(2) {
                tap("Mañana")
                tap("Comenzar")
                tap("Finalizar rutina")
                tap("Volver a mis rutinas")
            }
            val ejecuciones = FirebaseFirestore.getInstance().collection("usuarios").document(uid).collection("ejecuciones")
            // The finished runs enqueued the sync; WorkManager keeps it waiting for its network constraint here: run it.
            runBlocking(Dispatchers.IO) { TestListenableWorkerBuilder<NotificationRegistrationWorker>(app).build().doWork() }
            // The 49 runs reported to the backend plus the 2 from this device give 51 FINALIZADA
            // documents.
            assertEquals(51, runBlocking { ejecuciones.whereEqualTo("estado", "FINALIZADA").get().await().documents.size })
        }

        // A routine.completed push about one of the other device's runs opens it in the history.
        deliver(message("routine.completed", "routines") + ("executionId" to "otro-0"))
        ActivityScenario.launch<MainActivity>(shadowOf(notifications.single().contentIntent).savedIntent).use {
            waitFor("Resumen de esta rutina finalizada.")
            compose.onNodeWithText("Tarde").assertExists()
            compose.onNodeWithText("Sincronizada").assertExists()
            // Back to the list: both runs of this device, then the older page on request.
            tap("Historial")
            waitFor("Historial de rutinas")
            // Only this device's two runs are named Mañana; the others are Tarde or Noche.
            assertEquals(2, compose.onAllNodes(hasText("Mañana")).fetchSemanticsNodes().size)
            // Offline, a refresh shows the runs kept on the device with the cached-history notice; online, the server page.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val network = shadowOf(connectivity)
            val online = connectivity.activeNetworkInfo
            val cached = "Mostrando historial guardado localmente. Vuelve a intentar cuando el enlace este disponible."
            // With no active network info the app sees no connection; the saved value is put back
            // afterwards.
            network.setActiveNetworkInfo(null)
            compose.onNodeWithContentDescription("Actualizar historial").performClick()
            waitFor(cached)
            assertEquals(2, compose.onAllNodes(hasText("Mañana")).fetchSemanticsNodes().size)
            network.setActiveNetworkInfo(online)
            compose.onNodeWithContentDescription("Actualizar historial").performClick()
            // The cached notice going away marks the online refresh as done.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(cached)).fetchSemanticsNodes().isEmpty() }
            scrollTo("Cargar mas")
            tap("Cargar mas")
            // scrollTo throws until Noche is composed from the older page, so runCatching turns
            // each try into a poll; once it has loaded, no Cargar mas remains.
            compose.waitUntil(10_000) { runCatching { scrollTo("Noche") }.isSuccess }
            compose.onNodeWithText("Cargar mas").assertDoesNotExist()
            // One of this device's runs: its detail, steps and sync state.
            scrollTo("Mañana")
            tap("Mañana")
            waitFor("1. Lavarse la cara")
            compose.onNodeWithText("Sincronizada").assertExists()
        }
    }

    /** Hands the message to the service as the messaging stand-in does, and waits until it is done. */
    private fun deliver(data: Map<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        data.forEach { (name, value) -> intent.putExtra(name, value) }
        // Builds the messaging service with the intent, its data as extras, and starts it once;
        // the wait ends when the service stops itself.
        val service = Robolectric.buildService(RoutineNotificationMessagingService::class.java, intent).create().startCommand(0, 1).get()
        waitUntil { shadowOf(service).isStoppedBySelf }
    }

    /**
     * Polls for up to ten seconds, idling the main looper between tries so work posted there, Room
     * queries included, can progress, and fails with timed out past the limit.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
