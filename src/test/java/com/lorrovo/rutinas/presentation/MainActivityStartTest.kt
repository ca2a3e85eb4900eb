/*
 * Launches MainActivity with the Room and dispatcher rules, collects every text in the unmerged
 * semantics tree once compose is idle, prints them and checks that the three bottom-bar tabs are
 * among them. NotificationBackendStub is started first on the port of the configured API URL, so
 * requests made while the app starts have a server to reach.
 */
package com.lorrovo.rutinas.presentation

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorrovo.stubs.NotificationBackendStub
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.net.URI
import com.lorrovo.rutinas.BuildConfig

/** Starts the app as Android does (the manifest's application, then MainActivity) and prints its first screen. */
@RunWith(AndroidJUnit4::class)
class MainActivityStartTest {
    @get:Rule(order = 0) val room = RoomOnMainThread()
    @get:Rule(order = 1) val compose = createEmptyComposeRule(MainThreadTestDispatcher())

    @Test
    fun firstScreenIsTheRoutinesHomeWithTheBottomBar() {
        NotificationBackendStub.start(URI(BuildConfig.NOTIFICATION_API_URL).port)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            // The matcher accepts every node, and the unmerged tree keeps texts that a merged
            // parent would otherwise fold together.
            val texts = compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true)
                .fetchSemanticsNodes()
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
            println("First screen: " + texts.joinToString(" | "))
            assertTrue(texts.containsAll(listOf("Rutinas", "Pictogramas", "Cuenta")))
        }
    }
}
