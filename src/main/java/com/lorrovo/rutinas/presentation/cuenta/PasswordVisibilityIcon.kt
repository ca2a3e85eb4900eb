/*
 * Draws the eye icon for a password field's show/hide toggle from visibleState, with a spoken
 * description that names the field.
 */
package com.lorrovo.rutinas.presentation.cuenta

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PasswordVisibilityIcon(
    val label: String,
    val visibleState: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    // The icon shows what a tap will do: while visible it is the crossed eye, described as Ocultar
    // Contraseña when label is Contraseña.
    Icon(
        imageVector =
            if (visibleState.value) Icons.Rounded.VisibilityOff
            else Icons.Rounded.Visibility,
        contentDescription =
            "${if (visibleState.value) "Ocultar" else "Mostrar"} $label",
    )
  }
}
