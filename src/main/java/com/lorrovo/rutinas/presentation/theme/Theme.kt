/*
 * Provides the app's root composable theme, passing dark mode, font scale, low-stimulus, auto-read
 * and pictogram background settings unchanged to the shared design-system theme that wraps the
 * content.
 */
package com.lorrovo.rutinas.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.lorrovo.frontend.core.design.HelpiPictogramDark
import com.lorrovo.frontend.core.design.HelpiTheme

/**
 * Root theme for Helpi Rutinas; delegates to [HelpiTheme].
 */
@Composable
fun HelpiRutinasTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    scale: Float = 1f,
    lowStimulus: Boolean = false,
    autoReadSteps: Boolean = false,
    pictogramBackground: Color = HelpiPictogramDark,
    content: @Composable () -> Unit
) {
    // The scale argument becomes fontScale; darkTheme follows the system setting by default and
    // dynamic color stays off unless requested.
    HelpiTheme(
        darkTheme = darkTheme,
        dynamicColor = dynamicColor,
        fontScale = scale,
        lowStimulus = lowStimulus,
        autoReadSteps = autoReadSteps,
        pictogramBackground = pictogramBackground,
        content = content
    )
}
