package com.lorrovo.rutinas.presentation.rutinas

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Pide confirmación antes de saltear el paso actual; cerrar el diálogo cuenta como cancelar. */
@Composable
fun SaltearPasoConfirmationScreen(onConfirm: () -> Unit, onCancel: () -> Unit) {
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Saltear paso") } },
        dismissButton = { TextButton(onClick = onCancel) { Text("Seguir con este paso") } },
        title = { Text("¿Saltear este paso?") },
        text = { Text("El paso quedará registrado como omitido.") }
    )
}
