/*
 * Labels the form-switch control with the opposite of the current mode held in createState.
 */
package com.lorrovo.rutinas.presentation.cuenta

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class AuthSwitchLabel(
    val createState: MutableState<Boolean>,
) {
  @Composable
  operator fun RowScope.invoke() {
    Text(text = if (createState.value) "Ya tengo cuenta" else "Crear una cuenta")
  }
}
