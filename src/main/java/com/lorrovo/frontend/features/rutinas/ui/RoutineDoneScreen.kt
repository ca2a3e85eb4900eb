/*
 * Shows the screen that follows a finished routine. It is a scrollable, centered column with a
 * back link, an optional decorative circle, fixed Spanish messages, a card with the routine's name
 * and a full-width button. It holds no state of its own. Both the back link and the button call
 * the same onExit, so the caller decides where leaving goes.
 */
package com.lorrovo.frontend.features.rutinas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.lorrovo.frontend.core.design.HelpiBack
import com.lorrovo.frontend.core.design.HelpiButton
import com.lorrovo.frontend.core.design.HelpiCard
import com.lorrovo.frontend.core.design.LocalHelpiPalette
import com.lorrovo.frontend.core.design.LocalLowStimulus

/**
 * name is shown as given in the card, and onExit may be called from either control.
 */
@Composable
fun RoutineDoneScreen(name: String, onExit: () -> Unit) {
    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls with
    // it rather than framing the viewport.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The full-width Box keeps the back link at the start edge instead of letting the column's
        // horizontal centering move it.
        Box(Modifier.fillMaxWidth()) { HelpiBack("Mis rutinas", onExit) }
        // With low stimulus on, the circle is left out entirely, and spacedBy spaces only the
        // children that remain.
        if (!LocalLowStimulus.current) {
            Surface(shape = CircleShape, color = LocalHelpiPalette.current.surface) {
                // The fixed 132dp size sets the circle's size; TextAlign.Center centers the glyph
                // horizontally within it.
                Text("✌", Modifier.size(132.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.displayLarge)
            }
        }
        Text("RUTINA FINALIZADA", color = LocalHelpiPalette.current.supportingText, style = MaterialTheme.typography.labelMedium)
        Text("A tu ritmo,\nun paso a la vez.", textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineLarge)
        Text(
            "Podés tomarte un momento antes de continuar.",
            color = LocalHelpiPalette.current.supportingText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        HelpiCard {
            // Alignment.Start overrides the outer centering, so the card's text stays
            // left-aligned.
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Text(name, style = MaterialTheme.typography.titleMedium)
                Text("La rutina terminó. Podés volver a tus rutinas cuando quieras.", style = MaterialTheme.typography.bodyMedium)
            }
        }
        HelpiButton(onExit, Modifier.fillMaxWidth()) { Text("Volver a mis rutinas") }
    }
}
