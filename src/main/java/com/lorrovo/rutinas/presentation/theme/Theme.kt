package com.lorrovo.rutinas.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import com.lorrovo.frontend.core.design.HelpiTheme

/**
 * Root theme for Helpi Rutinas; delegates to [HelpiTheme].
 */
@Composable
fun HelpiRutinasTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    scale: Float = 1f,
    content: @Composable () -> Unit
) {
    // Every argument passes straight through to HelpiTheme; this app only chooses the defaults,
    // such as dynamicColor = false.
    HelpiTheme(
        darkTheme = darkTheme,
        dynamicColor = dynamicColor,
        scale = scale,
        content = content
    )
}
