/*
 * Drives the on-screen run of a routine: it loads or starts a run, applies step operations through
 * use cases, and exposes the run, a step message and a pictogram as state flows. Every update, and
 * every load that is not skipped, first cancels pending messages and speech and increments a
 * generation counter. It then launches a coroutine that drops its result if a newer call or a
 * different session has arrived in the meantime. After a run is stored, enriquecer derives a
 * message state and requests a message, and it publishes that message and the pictogram only if
 * the run and the request context still match.
 */
package com.lorrovo.rutinas.presentation.rutinas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorrovo.frontend.features.rutinas.domain.StepHelpContent
import com.lorrovo.rutinas.data.port.LocalStepHelp
import com.lorrovo.rutinas.data.port.LocalStepMessages
import com.lorrovo.rutinas.domain.execution.RequestContext
import com.lorrovo.rutinas.domain.execution.RequestValidity
import com.lorrovo.rutinas.domain.model.EjecucionRutina
import com.lorrovo.rutinas.domain.model.EstadoEjecucion
import com.lorrovo.rutinas.domain.port.EstadoRutinaMensaje
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.PictogramProvider
import com.lorrovo.rutinas.domain.port.PictogramResource
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.port.StepMessage
import com.lorrovo.rutinas.domain.port.StepMessageContext
import com.lorrovo.rutinas.domain.port.StepMessageProvider
import com.lorrovo.rutinas.domain.repository.EjecucionRepository
import com.lorrovo.rutinas.domain.usecase.AvanzarPasoUseCase
import com.lorrovo.rutinas.domain.usecase.FinalizarEjecucionUseCase
import com.lorrovo.rutinas.domain.usecase.IniciarEjecucionUseCase
import com.lorrovo.rutinas.domain.usecase.OmitirPasoUseCase
import com.lorrovo.rutinas.domain.usecase.PausarEjecucionUseCase
import com.lorrovo.rutinas.domain.usecase.ReanudarEjecucionUseCase
import com.lorrovo.rutinas.domain.usecase.RetrocederPasoUseCase
import com.lorrovo.rutinas.presentation.common.TtsController

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class EjecucionViewModel @Inject constructor(
    private val repository: EjecucionRepository,
    private val iniciar: IniciarEjecucionUseCase,
    private val avanzar: AvanzarPasoUseCase,
    private val pausar: PausarEjecucionUseCase,
    private val reanudar: ReanudarEjecucionUseCase,
    private val retroceder: RetrocederPasoUseCase,
    private val omitir: OmitirPasoUseCase,
    private val finalizar: FinalizarEjecucionUseCase,
    private val session: SessionProvider,
    private val stepMessages: StepMessageProvider,
    private val pictogramProvider: PictogramProvider,
    private val tts: TtsController,
    private val localStepHelp: LocalStepHelp = LocalStepHelp(LocalStepMessages()),
) : ViewModel() {
    /**
     * Null until cargar's coroutine stores a run, and cleared again at the start of each reload.
     */
    private val _ejecucion = MutableStateFlow<EjecucionRutina?>(null)
    val ejecucion: StateFlow<EjecucionRutina?> = _ejecucion.asStateFlow()
    private val _mensaje = MutableStateFlow<StepMessage?>(null)
    val mensaje: StateFlow<StepMessage?> = _mensaje.asStateFlow()
    private val _pictograma = MutableStateFlow<PictogramResource?>(null)
    val pictograma: StateFlow<PictogramResource?> = _pictograma.asStateFlow()
    val voiceAvailable: StateFlow<Boolean> = tts.disponible
    /**
     * Each message request from enriquecer is begun here, and cancelMessages invalidates it. A
     * message is therefore published only when consumeIfCurrent accepts the request.
     */
    private val validity = RequestValidity()
    // Bumped on every load/update so results of superseded coroutines are discarded.
    private var generation = 0
    /**
     * Holds the session key from the last cargar that went ahead. It is used to skip redundant
     * reloads and by ownsCurrentSession.
     */
    private var loadedSession: String? = null

    /**
     * The key combines uid and role, so the same uid with another role counts as a different
     * session.
     */
    fun sessionKey(): String = session.usuarioActual()?.let { "${it.uid}:${it.rol}" } ?: "guest"
    fun stopSpeech() = tts.detener()
    fun speak(text: String) = tts.hablar(text)
    /**
     * Help is always selected for the in-progress message state, whatever the run's actual status.
     */
    suspend fun selectHelp(name: String): StepHelpContent =
        localStepHelp.select(name, EstadoRutinaMensaje.EN_PROGRESO)

    fun cancelMessages() {
        validity.invalidate()
        tts.detener()
    }

    /**
     * Leaving the screen pauses a running execution; a guest's run cannot be resumed, so it is
     * left as it is.
     */
    fun suspendExecution(reason: String) {
        // Does nothing while no run is loaded.
        val actual = _ejecucion.value ?: return
        if (actual.estado == EstadoEjecucion.EN_CURSO && !actual.esInvitado) pausar()
    }

    fun ownsCurrentSession(): Boolean = loadedSession == sessionKey()

    fun cargar(rutinaId: String) {
        val actor = sessionKey()
        // If the routine and the actor are both unchanged, the current run is kept and nothing is
        // reloaded.
        if (_ejecucion.value?.rutinaId == rutinaId && loadedSession == actor) return
        cancelMessages()
        loadedSession = actor
        val g = ++generation
        viewModelScope.launch {
            // Clearing happens inside the coroutine, so observers see an empty state while the run
            // is fetched.
            _ejecucion.value = null
            _mensaje.value = null
            _pictograma.value = null
            // Resumes the repository's active run if one exists. Otherwise it starts a new run,
            // flagged as a guest run when the session mode is INVITADO.
            val cargada =
                repository.obtenerActiva(rutinaId)
                    ?: iniciar(rutinaId, session.modo() == ModoSesion.INVITADO)
            // The result is discarded if a later cargar or actualizar has incremented the
            // generation, or if the session changed during the fetch.
            if (g != generation || actor != sessionKey()) return@launch
            _ejecucion.value = cargada
            enriquecer(cargada)
        }
    }

    fun avanzar() = actualizar { avanzar(it) }

    fun pausar() = actualizar { pausar(it) }

    fun reanudar() = actualizar { reanudar(it) }

    fun retroceder() = actualizar { retroceder(it) }

    fun omitir() = actualizar { omitir(it) }

    fun finalizar() = actualizar { finalizar(it) }

    /**
     * Returns true only for the USUARIO role with no linked tutor, and false when there is no
     * current user.
     */
    fun requiereConfirmacionDeSalteo(): Boolean =
        session.usuarioActual()?.let { it.rol == Rol.USUARIO && it.tutorVinculadoUid == null }
            ?: false

    /**
     * Even when no run is loaded, the generation is still incremented, which invalidates any older
     * pending result.
     */
    private fun actualizar(operation: suspend (EjecucionRutina) -> EjecucionRutina) {
        cancelMessages()
        val actor = sessionKey()
        val g = ++generation
        viewModelScope.launch {
            val actual = _ejecucion.value ?: return@launch
            // The operation suspends and may be overtaken. For example, two quick avanzar taps
            // both read the same run as generations 1 and 2, and only generation 2's result is
            // stored.
            val nueva = operation(actual)
            if (g != generation || actor != sessionKey()) return@launch
            _ejecucion.value = nueva
            _mensaje.value = null
            _pictograma.value = null
            enriquecer(nueva)
        }
    }

    private suspend fun enriquecer(ejecucion: EjecucionRutina) {
        val paso = ejecucion.pasoActual
        // If the run has no current step, the message and pictogram are cleared.
        if (paso == null) {
            _mensaje.value = null
            _pictograma.value = null
            return
        }
        // EN_CURSO maps to INICIO at index 0 and to EN_PROGRESO at later indices. PAUSADA maps to
        // PAUSA and FINALIZADA to FINALIZACION.
        val estadoMensaje =
            when (ejecucion.estado) {
                EstadoEjecucion.EN_CURSO ->
                    if (ejecucion.pasoActualIndex == 0) EstadoRutinaMensaje.INICIO
                    else EstadoRutinaMensaje.EN_PROGRESO
                EstadoEjecucion.PAUSADA -> EstadoRutinaMensaje.PAUSA
                EstadoEjecucion.FINALIZADA -> EstadoRutinaMensaje.FINALIZACION
            }
        // The request context ties the request to the session, the run id, a hash of the snapshot
        // and the step id.
        val request =
            validity.begin(
                RequestContext(sessionKey(), ejecucion.id, ejecucion.snapshot.hashCode().toString(), paso.id),
            )
        val nuevoMensaje = stepMessages.messageFor(StepMessageContext(estadoMensaje, paso.nombre))
        // Fetching the message suspends, so the code checks again afterwards. If the stored run is
        // no longer equal to this one, or its context no longer matches the request, the message
        // is dropped.
        val actual = _ejecucion.value ?: return
        if (
            actual != ejecucion ||
                !validity.consumeIfCurrent(
                    request,
                    RequestContext(sessionKey(), actual.id, actual.snapshot.hashCode().toString(), actual.pasoActual?.id),
                )
        ) {
            return
        }
        _mensaje.value = nuevoMensaje
        // The pictogram is resolved only after the message is accepted, using the step's own
        // reference.
        _pictograma.value = pictogramProvider.resolve(paso.pictogramaRef)
    }
}
