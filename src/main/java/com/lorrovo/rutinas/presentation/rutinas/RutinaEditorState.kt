package com.lorrovo.rutinas.presentation.rutinas

import com.lorrovo.rutinas.domain.repository.RoutineNotificationUpdatePreview

/**
 * dias holds the chosen days as "1,3,5" (Monday is 1) and pasos one step name per line.
 */
data class RutinaEditorState(
    val id: String? = null,
    val nombre: String = "",
    val descripcion: String = "",
    val dias: String = "",
    val horaInicio: String = "",
    val actividad: String = "",
    val pasos: String = "",
    val salteoHabilitado: Boolean = false,
    val error: String? = null,
    val guardado: Boolean = false,
    val pendingNotificationUpdate: RoutineNotificationUpdatePreview? = null
)
