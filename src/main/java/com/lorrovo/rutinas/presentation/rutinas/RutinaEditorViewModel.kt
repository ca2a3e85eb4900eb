/*
 * Holds the text fields of one routine being edited and turns them, on save, into a Rutina with a
 * single activity and ordered steps. open and load fill the state from the repository, and the
 * update functions edit one field each. save checks the fields and builds the model. For an
 * existing routine it first asks for a notification preview; if one comes back, the routine waits
 * in pendingRoutine until confirmNotificationUpdate stores it, otherwise persist stores it at
 * once. A successful store records the id, sets guardado and emits one savedEvents signal.
 */
package com.lorrovo.rutinas.presentation.rutinas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrovo.rutinas.domain.model.Actividad
import com.lorrovo.rutinas.domain.model.Paso
import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.model.TipoRutina
import com.lorrovo.rutinas.domain.repository.NoopRoutineNotificationConfigRepository
import com.lorrovo.rutinas.domain.repository.RoutineNotificationConfigRepository
import com.lorrovo.rutinas.domain.repository.RutinaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RutinaEditorViewModel @Inject constructor(
    private val repository: RutinaRepository,
    private val notificationConfigs: RoutineNotificationConfigRepository
) : ViewModel() {

    /**
     * Lets callers build the editor with only a routine repository, using
     * NoopRoutineNotificationConfigRepository for the notification side.
     */
    constructor(repository: RutinaRepository) : this(repository, NoopRoutineNotificationConfigRepository())

    private val _state = MutableStateFlow(RutinaEditorState())
    val state: StateFlow<RutinaEditorState> = _state.asStateFlow()
    /**
     * Routine built by save and held while its notification preview awaits the user's answer;
     * confirmNotificationUpdate takes it and open(null) drops it.
     */
    private var pendingRoutine: Rutina? = null

    /**
     * The one-slot buffer lets the non-suspending tryEmit hand a save signal to a collector that
     * is briefly busy; with no collector at that moment the signal is not kept.
     */
    private val _savedEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val savedEvents: SharedFlow<Unit> = _savedEvents.asSharedFlow()

    fun open(rutinaId: String?) {
        // A null id means a new routine, so the form and any pending routine are reset.
        if (rutinaId == null) {
            pendingRoutine = null
            _state.value = RutinaEditorState()
        } else load(rutinaId)
    }

    fun updateNombre(value: String) = update { it.copy(nombre = value, error = null) }
    fun updateDescripcion(value: String) = update { it.copy(descripcion = value, error = null) }
    fun updateDias(value: String) = update { it.copy(dias = value, error = null) }
    fun updateHora(value: String) = update { it.copy(horaInicio = value, error = null) }
    fun updateActividad(value: String) = update { it.copy(actividad = value, error = null) }
    fun updatePasos(value: String) = update { it.copy(pasos = value, error = null) }
    /**
     * Unlike the text fields, toggling skipping leaves any shown error in place.
     */
    fun updateSalteo(value: Boolean) = update { it.copy(salteoHabilitado = value) }

    fun load(id: String) {
        // Reopening the routine already shown returns early, so edits in progress are not replaced
        // by stored values.
        if (_state.value.id == id) return

        viewModelScope.launch {
            // An unknown id leaves the state unchanged. Only the first activity is shown; days [1,
            // 3] become "1,3" and steps are sorted by orden, one name per line.
            repository.obtenerPorId(id)?.let { rutina ->
                val actividad = rutina.actividades.firstOrNull()
                _state.value = RutinaEditorState(
                    id = rutina.id,
                    nombre = rutina.nombre,
                    descripcion = rutina.descripcion.orEmpty(),
                    dias = rutina.dias.joinToString(","),
                    horaInicio = rutina.horaInicio.orEmpty(),
                    actividad = actividad?.nombre.orEmpty(),
                    pasos = actividad?.pasos?.sortedBy { it.orden }?.joinToString("\n") { it.nombre }.orEmpty(),
                    salteoHabilitado = rutina.salteoHabilitado
                )
            }
        }
    }

    fun save() {
        val current = _state.value
        // For example "  Lavar\n\n Secar " yields ["Lavar", "Secar"]; blank lines do not count as
        // steps.
        val steps = current.pasos.lines().map { it.trim() }.filter { it.isNotBlank() }
        if (current.nombre.isBlank() || current.actividad.isBlank() || steps.isEmpty()) {
            update { it.copy(error = "Completá el nombre, una actividad y al menos un paso.") }
            return
        }

        viewModelScope.launch {
            // The activity and every step get fresh ids on each save, while an existing routine
            // keeps its own id.
            val activityId = UUID.randomUUID().toString()
            val routineId = current.id ?: UUID.randomUUID().toString()
            val pasos = steps.mapIndexed { index, name ->
                Paso(
                    id = UUID.randomUUID().toString(),
                    actividadId = activityId,
                    nombre = name,
                    orden = index,
                    pictogramaRef = "local:default"
                )
            }

            val routine = Rutina(
                id = routineId,
                tipo = TipoRutina.PERSONALIZADA,
                nombre = current.nombre.trim(),
                descripcion = current.descripcion.trim().ifBlank { null },
                dias = current.dias.split(",")
                    .mapNotNull { it.trim().toIntOrNull()?.takeIf { day -> day in 1..7 } }
                    .distinct()
                    .sorted(),
                horaInicio = current.horaInicio.trim().ifBlank { null },
                salteoHabilitado = current.salteoHabilitado,
                actividades = listOf(
                    Actividad(activityId, routineId, current.actividad.trim(), 0, pasos = pasos)
                )
            )

            // New routines skip the preview, and a previewUpdate that throws is treated as no
            // preview, so the routine is stored directly.
            val preview = if (current.id == null) {
                null
            } else runCatching { notificationConfigs.previewUpdate(routine) }.getOrNull()
            if (preview != null) {
                pendingRoutine = routine
                update { it.copy(pendingNotificationUpdate = preview, error = null) }
            } else {
                persist(routine)
            }
        }
    }

    fun confirmNotificationUpdate(accepted: Boolean) {
        val routine = pendingRoutine ?: return
        // Both the held routine and the preview are needed; clearing pendingRoutine before
        // launching makes a second call return early.
        val preview = _state.value.pendingNotificationUpdate ?: return
        pendingRoutine = null

        viewModelScope.launch {
            runCatching {
                // If either storing or confirmUpdate throws, onFailure clears the preview and
                // shows the message, and the routine is no longer held.
                val saved = if (routine.id == _state.value.id) repository.actualizar(routine)
                    else repository.crear(routine)
                notificationConfigs.confirmUpdate(preview, saved, accepted)
                saved
            }.onSuccess { saved ->
                update { it.copy(id = saved.id, pendingNotificationUpdate = null, guardado = true, error = null) }
                _savedEvents.tryEmit(Unit)
            }.onFailure { error ->
                update { it.copy(pendingNotificationUpdate = null, error = error.message ?: "No se pudo actualizar el aviso.") }
            }
        }
    }

    private suspend fun persist(routine: Rutina) {
        runCatching {
            // The ids match only when a loaded routine is being edited; a new routine has a null
            // state id and is created.
            if (routine.id == _state.value.id && _state.value.id != null) repository.actualizar(routine)
            else repository.crear(routine)
        }.onSuccess { saved ->
            update { it.copy(id = saved.id, guardado = true, error = null) }
            _savedEvents.tryEmit(Unit)
        }.onFailure { error -> update { it.copy(error = error.message ?: "No se pudo guardar la rutina.") } }
    }

    /**
     * Every field edit and save result goes through this read, transform and write of the current
     * state.
     */
    private fun update(block: (RutinaEditorState) -> RutinaEditorState) {
        _state.value = block(_state.value)
    }
}
