/*
 * Fills the account form's submit button row. It shows a small spinner while busy and picks the
 * label from the busy flag and the create-or-sign-in toggle. The toggle is read from createState
 * on each recomposition, so the label follows mode changes.
 */
package com.lorrovo.rutinas.presentation.cuenta

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorrovo.frontend.core.design.LocalHelpiPalette

private class AuthButtonContent(
    val busy: Boolean,
    val createState: MutableState<Boolean>,
) {
  @Composable
  operator fun RowScope.invoke() {
    if (busy) {
      CircularProgressIndicator(
          modifier = Modifier.size(22.dp),
          color = LocalHelpiPalette.current.onPrimary,
          strokeWidth = 2.dp,
      )
    }
    Text(
        text =
            when {
              busy -> "Procesando…"
              createState.value -> "Crear mi cuenta"
              else -> "Entrar a mi cuenta"
            },
        modifier = Modifier.padding(horizontal = 8.dp),
    )
  }
}
