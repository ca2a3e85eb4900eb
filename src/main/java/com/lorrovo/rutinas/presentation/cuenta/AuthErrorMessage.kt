/*
 * Shows an account error message across the full width in the error-container text color, padded
 * by 14dp and announced to accessibility services when it appears.
 */
package com.lorrovo.rutinas.presentation.cuenta

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

private class AuthErrorMessage(
    val message: String,
) {
  @Composable
  operator fun invoke() {
    // onErrorContainer text is meant to sit on an error-container background, which the caller
    // supplies.
    Text(
        text = message,
        modifier = Modifier.fillMaxWidth().padding(14.dp)
        // Región en vivo cortés: el error se anuncia sin interrumpir la lectura en curso.
        .semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Polite },
        color = MaterialTheme.colorScheme.onErrorContainer,
    )
  }
}
