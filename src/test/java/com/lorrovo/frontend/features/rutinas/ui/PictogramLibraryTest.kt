/*
 * Drives MainActivity through compose-ui-test on Robolectric to check the pictogram tab: filtering
 * by category and by search, a pictogram's detail and its spoken label, and making a personal
 * pictogram from a picked image that then shows up in search and in a routine step's picker.
 * RoomOnMainThread is ordered before the compose rule, so Room may already run on the main thread
 * when MainThreadTestDispatcher resumes composition effects there. Each test launches its own
 * activity scenario and closes it with use.
 */
package com.lorrovo.frontend.features.rutinas.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.rutinas.presentation.MainActivity
import com.lorrovo.rutinas.presentation.MainThreadTestDispatcher
import com.lorrovo.rutinas.presentation.RoomOnMainThread
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/** The pictogram library and personal pictograms, from MainActivity (J10, J11). */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictogramLibraryTest {
    @get:Rule(order = 0) val room = RoomOnMainThread()
    @get:Rule(order = 1) val compose = createEmptyComposeRule(MainThreadTestDispatcher())
    /**
     * Matches each pictogram tile by a content description containing "Pictograma ", so counting
     * matches counts the tiles left after a filter or a search.
     */
    private val tiles = hasContentDescription("Pictograma ", substring = true)

    /**
     * Only a clickable node with the label is clicked, so a tab wins over plain text with the same
     * words.
     */
    private fun openTab(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()

    @Test
    fun searchFilterDetailAndListen() {
        // Registers a local es-ES voice with the shadowed text-to-speech engine before launch, so
        // the screen has a Spanish voice to choose when it speaks.
        ShadowTextToSpeech.addVoice(Voice("es-local", Locale("es", "ES"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        ActivityScenario.launch(MainActivity::class.java).use {
            openTab("Pictogramas")
            compose.onNode(hasText("Higiene") and hasClickAction()).performClick()
            // The Higiene category shows five tiles; Todas then lifts that filter so the search
            // below runs over the whole library.
            compose.onAllNodes(tiles).assertCountEquals(5)
            compose.onNode(hasText("Todas") and hasClickAction()).performClick()
            compose.onNodeWithContentDescription("Buscar pictograma").performTextInput("dientes")
            compose.onAllNodes(tiles).assertCountEquals(1)
            // With exactly one tile left, onNode resolves to it, and opening it shows that
            // pictogram's description.
            compose.onNode(tiles).performClick()
            compose.onNodeWithText("Limpiar los dientes con cepillo y pasta.").assertExists()
            // The platform engine reports itself ready; the screen then speaks with the local Spanish voice.
            val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            speech.onInitListener.onInit(TextToSpeech.SUCCESS)
            // Escuchar is scrolled into view before the click; the spoken text is the pictogram's
            // label, not the description shown above it.
            compose.onNodeWithText("Escuchar").performScrollTo().performClick()
            assertEquals("Cepillar los dientes", speech.lastSpokenText)
        }
    }

    @Test
    fun personalPictogramFromAnImageIsSavedListedAndChosenForAStep() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val image = File(context.cacheDir, "gato.png")
        // Copies a bundled PNG asset into the cache as a readable image, and writes a text file
        // next to it so the picker can be handed an invalid file first.
        context.assets.open("pictogramas/vestirse.png").use { input -> image.outputStream().use { input.copyTo(it) } }
        val notImage = File(context.cacheDir, "gato.txt").apply { writeText("no es una imagen") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.sessionProvider.update(UsuarioSesion("owner-1", Rol.TUTOR)) }
            // Clicks the picker button, then answers the activity it started with RESULT_OK and
            // the file's URI, so the result goes back to that same request.
            fun choose(file: File) {
                compose.onNodeWithText("Elegir imagen").performClick()
                scenario.onActivity { activity ->
                    val shadow = shadowOf(activity)
                    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                }
            }
            // Polls up to ten seconds for a node carrying the text either as text or as content
            // description, since the error, the preview and the saved tile appear only once the
            // chosen file has been processed.
            fun waitFor(text: String) = compose.waitUntil(10_000) {
                compose.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()
            }
            openTab("Pictogramas")
            compose.onNodeWithContentDescription("Crear pictograma").performClick()
            // The text file is refused with the message naming PNG, JPEG or WebP, and the editor
            // stays open for a second choice.
            choose(notImage)
            waitFor("Elegí una imagen PNG, JPEG o WebP estática.")
            choose(image)
            waitFor("Vista previa del pictograma")
            compose.onNodeWithContentDescription("Texto").performTextInput("Mi gato")
            compose.onNodeWithText("Guardar pictograma").performScrollTo().performClick()
            // Seeing Crear pictograma again means the editor closed and the library is back after
            // the save.
            waitFor("Crear pictograma")
            compose.onNodeWithContentDescription("Buscar pictograma").performTextInput("gato")
            // The saved pictogram is found by its own text and listed under the Mis pictogramas
            // category.
            waitFor("Pictograma Mi gato, categoría Mis pictogramas")

            openTab("Rutinas")
            // Scrolls the routines list until Nueva rutina is composed, since it can lie below the
            // first screen.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Nueva rutina"))
            compose.onNodeWithText("Nueva rutina").performClick()
            // The add-step button's text spans two lines joined by a newline, so the match has to
            // include that newline exactly.
            compose.onNodeWithText("+ Agregar paso\nCon ayuda de pictograma").performScrollTo().performClick()
            compose.onNodeWithContentDescription("Buscar pictograma").performTextInput("gato")
            compose.onNodeWithContentDescription("Seleccionar Mi gato").performClick()
            // The step now offers to change Mi gato's pictogram, which shows the personal
            // pictogram was attached to it.
            compose.onNodeWithContentDescription("Cambiar pictograma de Mi gato").assertExists()
        }
    }
}
