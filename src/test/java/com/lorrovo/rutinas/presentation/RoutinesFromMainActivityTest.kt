/*
 * Exercises routine screens of MainActivity under Robolectric against Firebase Auth, Firestore and
 * the notification backend stub. start runs before each test to launch the stub and report the
 * network as online. signIn then creates an account and writes the routine maps built by routine
 * under usuarios/{uid}/rutinas. After that it either signs in as a USUARIO through the activity's
 * accountRepository or sets a TUTOR session for a second account. UI steps use click and show,
 * which scroll every scrollable list until the text is composed. Results are read back with stored
 * and polled with waitStored. uid and tutorUid are set only by signIn, so rutinas, stored and
 * routine must not run before it.
 */
package com.lorrovo.rutinas.presentation

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.lorrovo.rutinas.data.sync.SyncWorker
import com.lorrovo.rutinas.data.sync.SyncWorkerDependencies
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.stubs.NotificationBackendStub
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URI
import com.lorrovo.rutinas.BuildConfig

/** J2-J7 and J12 from MainActivity: a user signed in through the auth stand-in, routines in the Firestore stand-in, writes to the backend stand-in. */
@RunWith(AndroidJUnit4::class)
class RoutinesFromMainActivityTest {
    /**
     * Order 0 puts the Room rule outside the compose rule, so it is active before MainActivity
     * launches.
     */
    @get:Rule(order = 0) val room = RoomOnMainThread()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())
    /**
     * ISO day of week, Monday 1 through Sunday 7. A routine stored with this value in "dias"
     * counts as today's.
     */
    private val today = LocalDate.now().dayOfWeek.value
    private lateinit var uid: String
    private lateinit var tutorUid: String

    @Before
    fun start() {
        NotificationBackendStub.start(URI(BuildConfig.NOTIFICATION_API_URL).port)
        // Robolectric's network has no capabilities: the device is online here.
        val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        // Robolectric's default network has no capabilities; adding NET_CAPABILITY_INTERNET makes
        // the app see itself as online.
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    /**
     * Builds one routine document with a single activity "$id-a". Its steps get ids "$id-p0",
     * "$id-p1" and so on, with orden equal to the index. For example, routine("r1", "Paseo", 3,
     * "A", "B") gives r1-p0 "A" with orden 0 and r1-p1 "B" with orden 1. It reads uid, so it must
     * be evaluated after signIn assigns it.
     */
    private fun routine(id: String, name: String, day: Int, vararg steps: String, time: String = "08:00") = mapOf(
        "id" to id, "ownerUid" to uid, "tipo" to "PERSONALIZADA", "nombre" to name, "dias" to listOf(day),
        "horaInicio" to time, "estado" to "ACTIVA", "version" to 1L,
        "actividades" to listOf(mapOf("id" to "$id-a", "nombre" to "Actividad", "orden" to 0,
            "pasos" to steps.mapIndexed { i, step -> mapOf("id" to "$id-p$i", "nombre" to step, "orden" to i) })),
    )

    /**
     * Every account gets the password "secreto1", which signIn reuses for the repository sign-in.
     */
    private fun newUser(email: String = "${UUID.randomUUID()}@example.com") = runBlocking { FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secreto1").await().user!!.uid }

    /**
     * Stores the routines it builds for a user, Lucía, who signs in as the app does (her profile is loaded); or opens
     * the session of a tutor of that user, signed in through the auth stand-in.
     */
    private fun signIn(tutor: Boolean = false, routines: () -> List<Map<String, Any?>> = { emptyList() }) = runBlocking {
        // The email is kept because the user path signs in again with it through
        // accountRepository.
        val email = "${UUID.randomUUID()}@example.com"
        uid = newUser(email)
        // The routines lambda runs only after uid is assigned, because routine reads uid. Each
        // document id is the map's "id".
        routines().forEach { rutinas().document(it["id"] as String).set(it).await() }
        if (!tutor) {
            // The profile is written before sign-in, so the repository finds role USUARIO and the
            // display name that the home greets with.
            FirebaseFirestore.getInstance().collection("usuarios").document(uid).set(mapOf("rol" to "USUARIO", "displayName" to "Lucía")).await()
            val accounts = compose.activity.accountRepository
            // Runs the repository sign-in on the IO dispatcher instead of the thread that
            // runBlocking holds.
            withContext(Dispatchers.IO) { accounts.signIn(email, "secreto1") }
            return@runBlocking
        }
        tutorUid = newUser()
        // The tutor profile points at the user through usuarioACargoUid, while the routines stay
        // under the user's own collection.
        FirebaseFirestore.getInstance().collection("usuarios").document(tutorUid).set(mapOf("rol" to "TUTOR", "usuarioACargoUid" to uid)).await()
        // The tutor session is set directly on sessionProvider and does not go through
        // accountRepository.
        compose.runOnIdle { compose.activity.sessionProvider.update(UsuarioSesion(tutorUid, Rol.TUTOR, usuarioACargoUid = uid)) }
    }

    private fun rutinas() = FirebaseFirestore.getInstance().collection("usuarios").document(uid).collection("rutinas")
    /**
     * A blocking read of every routine document under the current uid.
     */
    private fun stored(): List<DocumentSnapshot> = runBlocking { rutinas().get().await().documents }

    private fun click(text: String) {
        show(text)
        compose.onAllNodesWithText(text)[0].performClick()
    }

    /** Waits until a node with the text exists, scrolling the lists (lazy rows are not composed off screen). */
    private fun show(text: String) = compose.waitUntil(20_000) {
        val scrollables = compose.onAllNodes(hasScrollAction())
        scrollables.fetchSemanticsNodes().indices.any { runCatching { scrollables[it].performScrollToNode(hasText(text)) }.isSuccess } ||
            compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /** No list, even scrolled, holds a node with the text. */
    private fun absent(text: String) {
        val scrollables = compose.onAllNodes(hasScrollAction())
        // Checks once without waiting: no list can scroll to the text, and no node holds it.
        assertTrue(scrollables.fetchSemanticsNodes().indices.none { runCatching { scrollables[it].performScrollToNode(hasText(text)) }.isSuccess })
        compose.onNodeWithText(text).assertDoesNotExist()
    }

    /**
     * Polls Firestore for up to 20 s, because the app writes asynchronously; each poll does a
     * blocking get.
     */
    private fun waitStored(check: (List<DocumentSnapshot>) -> Boolean) = compose.waitUntil(20_000) { check(stored()) }

    @Test
    fun j2LeavingADirtyEditorAsksAndDiscards() {
        signIn()
        click("Nueva rutina")
        // Finds the name field by its content description together with the set-text action.
        compose.onNode(hasSetTextAction() and hasContentDescription("¿Cómo se llama?")).performTextInput("Borrador")
        // Going to another tab with unsaved text must raise the "Cambios sin guardar" dialog
        // straight away.
        compose.onNodeWithText("Pictogramas").performClick()
        compose.onNodeWithText("Cambios sin guardar").assertExists()
        compose.onNodeWithText("Salir sin guardar").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Cambios sin guardar").assertDoesNotExist()
        compose.onNodeWithText("Borrador").assertDoesNotExist()
    }

    @Test
    fun j3HomeListsTemplatesToGuestsThenTodaysRoutinesFilteredAndCachedOffline() {
        // Before signIn the guest home shows the "Antes de dormir" template, and it is asserted
        // absent once signed in.
        show("Antes de dormir")
        // today % 7 + 1 is the next day and wraps Sunday to Monday: today 3 gives 4, and today 7
        // gives 1. So r2 is never scheduled for today.
        signIn { listOf(routine("r1", "Rutina de hoy", today, "Lavarse la cara"), routine("r2", "Rutina de otro día", today % 7 + 1, "Salir")) }
        show("Hola, Lucía")
        show("Rutina de otro día")
        show("08:00 · PARA HOY")
        absent("Antes de dormir")
        show("Solo las de hoy")
        // onNode needs exactly one toggleable node here. Clicking it turns on the "Solo las de
        // hoy" filter.
        compose.onNode(isToggleable()).performClick()
        absent("Rutina de otro día")
        // A null active network makes the app see itself as offline. "Actualizar" then shows the
        // cached-data notice and still lists today's routine.
        shadowOf(compose.activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click("Actualizar")
        show("Mostrando las rutinas descargadas en este dispositivo.")
        show("Rutina de hoy")
    }

    @Test
    fun j4DetailShowsStepsAndStartAndSharesTheRoutine() {
        signIn { listOf(routine("r1", "Rutina con pasos", today % 7 + 1, "Lavarse la cara", "Secarse")) }
        click("Rutina con pasos")
        show("Lavarse la cara")
        show("Comenzar")
        click("Compartir")
        // Sharing starts a chooser, which the activity shadow records as the next started
        // activity.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is the routine name followed by each step name, each on its own line.
        assertEquals(Intent.ACTION_SEND to "Rutina con pasos\nLavarse la cara\nSecarse", send.action to send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun j5CreateWithNameDescriptionDayAndPictogramStepThenEdit() {
        signIn()
        click("Nueva rutina")
        compose.onNode(hasSetTextAction() and hasContentDescription("¿Cómo se llama?")).performTextInput("Mi tarde")
        click("Mié")
        // The button's text contains a line break and is matched as the whole string.
        click("+ Agregar paso\nCon ayuda de pictograma")
        click("Ir al baño")
        click("Opciones avanzadas")
        click("Agregar descripción")
        compose.onNode(hasSetTextAction() and hasContentDescription("Descripción (opcional)")).performTextInput("Después del colegio")
        click("Agregar mi rutina")
        waitStored { it.size == 1 }
        val saved = stored().single()
        assertEquals("Mi tarde" to "Después del colegio", saved.getString("nombre") to saved.getString("descripcion"))
        // "Mié" is stored as 3, matching ISO Wednesday. Firestore numbers are read back through
        // Number to compare as Long.
        assertEquals(listOf(3L), (saved.get("dias") as List<*>).map { (it as Number).toLong() })
        val step = ((saved.get("actividades") as List<*>).single() as Map<*, *>).let { (it["pasos"] as List<*>).single() as Map<*, *> }
        assertEquals("Ir al baño" to "ir-al-bano", step["nombre"] to step["pictogramaRef"])
        click("Opciones")
        click("Editar")
        compose.onNode(hasSetTextAction() and hasContentDescription("¿Cómo se llama?")).performTextReplacement("Mi tarde tranquila")
        click("Guardar cambios")
        waitStored { docs -> docs.singleOrNull()?.getString("nombre") == "Mi tarde tranquila" }
    }

    @Test
    fun j5AStoredTimeOutOfRangeIsFlaggedInTheEditor() {
        // "25:99" is out of range for both hour and minute, so the editor must flag it when it
        // opens.
        signIn { listOf(routine("r1", "Noche", today, "Dormir", time = "25:99")) }
        click("Opciones")
        click("Editar")
        show("Ingresá una hora válida entre 00:00 y 23:59")
    }

    @Test
    fun j6ToggleArchiveDeleteWhileRunningThenDuplicate() = runBlocking {
        signIn { listOf(routine("r1", "Paseo", today, "Ponerse zapatillas")) }
        click("Opciones"); click("Desactivar")
        waitStored { it.single().getString("estado") == "INACTIVA" }
        click("Opciones"); click("Archivar")
        waitStored { it.single().getString("estado") == "ARCHIVADA" }
        // An EN_CURSO execution for r1 makes the delete deferred. The routine is marked
        // pendienteEliminacion and stays stored, so single() still finds it.
        FirebaseFirestore.getInstance().collection("usuarios").document(uid).collection("ejecuciones").document("e1")
            .set(mapOf("routineId" to "r1", "estado" to "EN_CURSO")).await()
        click("Opciones"); click("Eliminar")
        compose.onNodeWithText("¿Eliminar la rutina?").assertExists()
        // Takes the last node labelled "Eliminar", the dialog's button, since other nodes share
        // that text.
        compose.onAllNodesWithText("Eliminar").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        show("Se eliminará al terminar la ejecución actual.")
        waitStored { it.single().getBoolean("pendienteEliminacion") == true }
        click("Opciones"); click("Duplicar")
        // Duplicating prefixes the name with "Copia de ", and the original stays.
        waitStored { docs -> docs.any { it.getString("nombre") == "Copia de Paseo" } }
    }

    @Test
    fun j7TemplatesOpenAndCopyIntoMyRoutines() {
        signIn()
        click("Ver plantillas")
        click("Higiene")
        show("Lavarse los dientes")
        click("Copiar")
        waitStored { docs -> docs.any { it.getString("nombre") == "Copia de Higiene" } }
    }

    @Test
    fun j12ARoutineSavedOfflineIsListedPushedBySyncWorkerAndServerChangesArePulled() {
        signIn()
        val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        // Saves the current network info so it can be restored later, then goes offline.
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click("Nueva rutina")
        compose.onNode(hasSetTextAction() and hasContentDescription("¿Cómo se llama?")).performTextInput("Mañana")
        click("Mié")
        click("+ Agregar paso\nCon ayuda de pictograma")
        click("Ir al baño")
        click("Agregar mi rutina")
        // The save closes the editor and lists the routine; leaving asks nothing.
        compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription("¿Cómo se llama?")).fetchSemanticsNodes().isEmpty() }
        show("Mañana")
        // No unsaved-changes dialog appears, because the editor was saved.
        compose.onNodeWithText("Pictogramas").performClick()
        compose.onNodeWithText("Cambios sin guardar").assertDoesNotExist()
        compose.onNodeWithText("Rutinas").performClick()
        show("Mañana")
        // The offline save stays local, so Firestore must still be empty here.
        assertTrue(stored().isEmpty())

        shadowOf(connectivity).setActiveNetworkInfo(online)
        val app = compose.activity.application
        // Builds a SyncWorker with TestListenableWorkerBuilder and calls doWork on IO. The first
        // call pushes the local routine; the second pulls the server rename.
        val sync = { runBlocking(Dispatchers.IO) { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() } }
        assertEquals(ListenableWorker.Result.success(), sync())
        val remote = stored().single()
        assertEquals("Mañana", remote.getString("nombre"))
        // Renames the routine on the server only, so the next sync must bring the change into
        // Room.
        runBlocking { rutinas().document(remote.id).update(mapOf("nombre" to "Mañana tranquila")).await() }
        sync()
        // Reaches Room through the Hilt entry point. The lookup by remote.id checks that the local
        // row shares the Firestore document id.
        val database = EntryPointAccessors.fromApplication(app, SyncWorkerDependencies::class.java).database()
        assertEquals("Mañana tranquila", runBlocking(Dispatchers.IO) { database.rutinaDao().obtenerRutina(remote.id)?.nombre })
    }

    @Test
    fun j12ATutorsEditShowsTheNotificationConfigPreviewAndAcceptedUpdatesTheConfig() {
        signIn(tutor = true) { listOf(routine("r1", "Merienda", today, "Lavarse las manos", time = "17:00")) }
        // A notification config for r1 created by the tutor, whose name and time match the
        // routine.
        val config = FirebaseFirestore.getInstance().collection("usuarios").document(uid).collection("notification_configs").document("c1")
        runBlocking {
            config.set(mapOf("routineId" to "r1", "createdByUid" to tutorUid, "routineName" to "Merienda",
                "scheduledDays" to listOf(today), "scheduledLocalTime" to "17:00")).await()
        }
        click("Opciones")
        click("Editar")
        compose.onNode(hasSetTextAction() and hasContentDescription("¿Cómo se llama?")).performTextReplacement("Merienda sana")
        click("Guardar cambios")
        // Saving an edit of a routine with a config opens an "Actualizar aviso" preview that shows
        // the new name.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Actualizar aviso").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Nombre: Merienda sana", substring = true).assertExists()
        compose.onNodeWithText("Guardar y actualizar aviso").performClick()
        waitStored { it.single().getString("nombre") == "Merienda sana" }
        // The save goes on in the main looper, which waitForIdle runs.
        compose.waitUntil(20_000) { compose.waitForIdle(); runBlocking { config.get().await().getString("routineName") } == "Merienda sana" }
    }
}
