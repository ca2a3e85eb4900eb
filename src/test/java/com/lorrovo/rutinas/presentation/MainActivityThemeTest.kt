/*
 * Checks that MainActivity's shown screen takes new colours when the theme is changed in
 * GeneralPreferencesDataStore while it is open. background draws the window's decor view into a
 * bitmap and reads the pixel at (2, 200), so the test compares that colour before the store
 * changes and after it.
 */
package com.lorrovo.rutinas.presentation

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import com.lorrovo.rutinas.data.account.GeneralPreferencesDataStore
import com.lorrovo.rutinas.domain.model.GeneralPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityThemeTest {
    @get:Rule(order = 0) val room = RoomOnMainThread()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    private fun background() = rule.activity.window.decorView.drawToBitmap().getPixel(2, 200)

    @Test
    fun aThemeChangedInTheStoreRecoloursTheShownScreen() {
        rule.waitForIdle()
        assertEquals(0xFF121416.toInt(), background())
        runBlocking { GeneralPreferencesDataStore(rule.activity.applicationContext).setTheme(GeneralPreferences.Theme.LIGHT) }
        // The light colour is polled for up to five seconds, since the store change reaches the
        // screen asynchronously rather than within setTheme.
        rule.waitUntil(5_000) { background() == 0xFFF7F5F0.toInt() }
    }
}
