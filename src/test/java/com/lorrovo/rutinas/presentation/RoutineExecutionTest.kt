/*
 * Drives MainActivity under Robolectric through running a three-step routine that is stored in
 * Firestore for a newly created account. Each test first calls open. It starts the notification
 * backend stub, marks the active network as having internet, writes the routine, sets a session on
 * the activity's sessionProvider, and goes through the routine's detail and "Comenzar" to step 1.
 * The two tests differ only in the tutorVinculadoUid they pass. With none, a skip is confirmed and
 * advances the run; with "t1", the same skip is refused and the run stays on step 1.
 */
package com.lorrovo.rutinas.presentation

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.BuildConfig
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.stubs.NotificationBackendStub
import java.net.URI
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTextToSpeech

/** J8 from MainActivity: a signed-in user runs routine "Mañana" (three steps) from its detail. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class RoutineExecutionTest {
    /**
     * Order 0 makes this the outer rule, so it is in place before the compose rule launches
     * MainActivity.
     */
    @get:Rule(order = 0) val room = RoomOnMainThread()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    private fun open(tutor: String?) {
        // The port comes from BuildConfig.NOTIFICATION_API_URL, so the stub listens where the
        // app's notification API is configured.
        NotificationBackendStub.start(URI(BuildConfig.NOTIFICATION_API_URL).port)
        val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // Builds one step map whose pictogramaRef is "local:" plus its id, for example "local:p1".
        // orden 0, 1 and 2 put p1, p2 and p3 at "Paso 1 de 3" through "Paso 3 de 3".
        val step = { id: String, name: String, order: Int -> mapOf("id" to id, "nombre" to name, "orden" to order, "pictogramaRef" to "local:$id") }
        val uid = runBlocking {
            // A random email gives every call a new account, so repeated runs never collide on an
            // existing address.
            val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("${UUID.randomUUID()}@example.com", "secreto1").await().user!!.uid
            FirebaseFirestore.getInstance().collection("usuarios").document(uid).collection("rutinas").document("r1").set(mapOf(
                "nombre" to "Mañana", "ownerUid" to uid,
                "actividades" to listOf(mapOf("id" to "a1", "nombre" to "Baño", "orden" to 0,
                    "pasos" to listOf(step("p1", "Lavarse", 0), step("p2", "Vestirse", 1), step("p3", "Desayunar", 2)))),
            )).await()
            uid
        }
        // The session is set on the idle main thread, and the home lists "Mañana" only after it.
        // tutorVinculadoUid decides whether the later skip is accepted.
        compose.runOnIdle { compose.activity.sessionProvider.update(UsuarioSesion(uid, Rol.USUARIO, tutorVinculadoUid = tutor)) }
        waitFor("Mañana")
        // Clicks the first match, because onNodeWithText would fail if the name is on more than
        // one node.
        compose.onAllNodes(hasText("Mañana"))[0].performClick()
        tap("Comenzar")
        waitFor("Paso 1 de 3")
    }

    /**
     * Polls for up to 10 s with onAllNodes, which neither throws on zero matches nor on several
     * matches.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        waitFor(text)
        // onNodeWithText needs exactly one match, so tap fails if the text appears twice.
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun runsARoutineStepByStepAndResumesItAfterLeaving() {
        // Registers a Spanish (Argentina) voice with the shadow engine before the activity creates
        // its TextToSpeech.
        ShadowTextToSpeech.addVoice(Voice("es", Locale("es", "AR"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        open(tutor = null)
        tap("Ya lo hice")
        waitFor("Paso 2 de 3")
        tap("Anterior")
        waitFor("Paso 1 de 3")
        tap("Pausar")
        waitFor("Podés tomarte una pausa.")
        tap("Retomar")
        // Robolectric's engine reports no init by itself.
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Calls the init listener with SUCCESS on the main thread, so the app's engine counts as
        // ready before "Escuchar paso" is tapped.
        compose.runOnIdle { shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS) }
        tap("Escuchar paso")
        // The expected text is "Lavarse" because "Anterior" took the run back to step 1 (p1).
        assertEquals("Lavarse", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        // The help dialog shows the step's own help (LocalStepHelp), not only the general notice.
        tap("Ayuda")
        waitFor("Ahora: Lavarse.")
        tap("Cerrar")
        // Skipping without a linked tutor is confirmed first, then moves on.
        tap("Omitir paso")
        tap("Saltear paso")
        waitFor("Paso 2 de 3")
        // Leaving asks first; the run stays pending and the home resumes it at the same step.
        compose.onNode(hasContentDescription("Volver a Mañana")).performClick()
        tap("Salir")
        compose.onNode(hasContentDescription("Volver a Rutinas")).performClick()
        tap("Retomar mi rutina")
        waitFor("Paso 2 de 3")
        tap("Ya lo hice")
        // tap waits for "Finalizar rutina" to appear after the step is marked done.
        tap("Finalizar rutina")
        waitFor("RUTINA FINALIZADA")
        tap("Volver a mis rutinas")
        // After "Volver a mis rutinas" the finished screen must be gone.
        compose.onNodeWithText("RUTINA FINALIZADA").assertDoesNotExist()
    }

    @Test
    fun skippingIsRefusedWhenATutorIsLinkedAndTheRoutineDoesNotAllowIt() {
        open(tutor = "t1")
        tap("Omitir paso")
        tap("Saltear paso")
        // The refusal message shows, and the next assertion checks that the position did not move.
        waitFor("No se pudo confirmar el cambio. El paso sigue disponible.")
        compose.onNodeWithText("Paso 1 de 3").assertExists()
    }
}
