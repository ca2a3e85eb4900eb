/*
 * Saves the routine being edited in a Compose editor: it builds a Rutina from the editor's state,
 * sends it through the repository and turns the MutationResult into a status message and editor
 * state. When an existing routine is edited, it also previews a change to the notification configs
 * through the offline-first dependencies and asks the caller. That answer is applied only when the
 * save is confirmed. Routines of type COPIA_PLANTILLA go through a separate personalization call
 * and cannot be saved offline. The saving flag is cleared per branch and again in finally.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.local.RutinaSnapshotCodec
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.data.sync.RoutineFirestoreCodec
import com.lorrovo.rutinas.data.sync.SyncWorkerDependencies
import com.lorrovo.rutinas.data.sync.asMap
import com.lorrovo.rutinas.domain.repository.RoutineNotificationUpdatePreview
import dagger.hilt.android.EntryPointAccessors
import java.util.UUID
import java.util.concurrent.CancellationException
import org.json.JSONObject

// Every state update is skipped once the active session no longer matches the one that started the save.
internal suspend fun saveRutina(
    savingIdentity: String,
    repository: RutinasRepository,
    days: List<Int>,
    time: String?,
    activities: List<Actividad>,
    ownerUid: String,
    session: SessionProvider,
    editingRoutine: MutableState<Rutina?>,
    editorName: MutableState<String>,
    editorDescription: MutableState<String>,
    newRoutineId: MutableState<String>,
    status: MutableState<String?>,
    saving: MutableState<Boolean>,
    routines: MutableState<List<Rutina>>,
    detailedRoutine: MutableState<Rutina?>,
    nav: NavHostController,
    editorDirty: MutableState<Boolean>,
    accountRootRequest: MutableState<Int>,
    askNotificationUpdate: suspend (RoutineNotificationUpdatePreview) -> Boolean,
) {
    // This return comes before the try, so the finally block does not run and the saving flag is
    // left as it was.
    if (session.identity() != savingIdentity) { return }
    try {
        val now = System.currentTimeMillis()
        val base = editingRoutine.value
        // An edit copies the existing routine, so its id, owner, type and creation time are kept.
        // Its version goes up by one only when the repository does not use the notification API
        // (for example 3 becomes 4). In both branches a blank description becomes null.
        val saved = if (base != null) {
            base.copy(
                nombre = editorName.value.trim(),
                descripcion = editorDescription.value.trim().ifBlank { null },
                dias = days,
                horaInicio = time,
                actividades = activities,
                version = if (repository.usesNotificationApi) base.version else base.version + 1,
                fechaActualizacion = now
            )
        } else Rutina(
            id = newRoutineId.value,
            ownerUid = ownerUid,
            tipo = "PERSONALIZADA",
            nombre = editorName.value.trim(),
            descripcion = editorDescription.value.trim().ifBlank { null },
            dias = days,
            horaInicio = time,
            actividades = activities,
            fechaCreacion = now,
            fechaActualizacion = now
        )
        // The offline-first stack's form of the routine: what it keeps offline, and what a tutor's
        // notification configs are compared with. Editing an existing routine asks first whether to
        // update the configs that differ; the answer is applied once the routine is saved.
        val offline = EntryPointAccessors.fromApplication(nav.context, SyncWorkerDependencies::class.java)
        // The routine goes through the snapshot JSON and then the Firestore map decoder, so the
        // offline stack gets its own model built from the same fields.
        val rutina = RoutineFirestoreCodec.decode(JSONObject(RutinaSnapshotCodec.encode(saved)).asMap())
        // A failing preview becomes null, so the save goes on without asking; new routines never
        // get a preview.
        val preview = if (base == null) null else runCatching { offline.notificationConfigs().previewUpdate(rutina) }.getOrNull()
        // The caller is asked only when a preview exists; otherwise accepted stays false.
        val accepted = preview != null && askNotificationUpdate(preview)
        // This path passes the untrimmed name and description to personalizarPlantilla instead of
        // the built routine.
        val result = if (base != null && base.tipo == "COPIA_PLANTILLA") {
            repository.personalizarPlantilla(base.id, editorName.value, editorDescription.value, days, time, activities)
        } else repository.guardar(saved)
        // The save suspends, so the session is checked again; after a switch, no branch writes any
        // state.
        if (session.identity() != savingIdentity) return
        // Once the routine is kept, the list is refreshed, then the editor is reset and the
        // routines list opened.
        suspend fun closeEditor() {
            saving.value = false
            // The refresh also gets the saving identity, and the session is checked again after it
            // before the editor is reset.
            routines.value = refreshRoutines(repository, session, routines, detailedRoutine, nav, savingIdentity)
            if (session.identity() == savingIdentity) {
                editingRoutine.value = null
                // A fresh UUID makes the next new routine get a distinct id.
                newRoutineId.value = UUID.randomUUID().toString()
                editorDirty.value = false
                openRoot(nav, accountRootRequest, HelpiTab.ROUTINES)
            }
        }
        when (result) {
            is MutationResult.Confirmed -> {
                status.value = if (base?.tipo == "COPIA_PLANTILLA") "Se creó una copia propia de la plantilla." else "Rutina guardada."
                // confirmUpdate also runs when the answer was no. A failure only replaces the
                // status message, and the editor still closes.
                if (preview != null && runCatching { offline.notificationConfigs().confirmUpdate(preview, rutina, accepted) }.isFailure) {
                    status.value = "No se pudo actualizar el aviso."
                }
                closeEditor()
            }
            MutationResult.PendingDeletion -> {
                status.value = "La rutina quedó pendiente de eliminación."
                saving.value = false
            }
            // Template copies need the server, so they are not written to the device.
            MutationResult.Offline -> if (base?.tipo == "COPIA_PLANTILLA") {
                status.value = "Necesitás conexión para guardar."
                saving.value = false
            } else {
                // Offline, the offline-first stack keeps the routine on the device as a pending
                // change that SyncWorker pushes to Firestore once the connection is back.
                if (base == null) offline.rutinas().crear(rutina) else offline.rutinas().actualizar(rutina)
                // If crear or actualizar throws, this message is never set and the catch below
                // reports the error instead.
                status.value = "Sin conexión: la rutina quedó guardada en el dispositivo y se enviará al volver la conexión."
                closeEditor()
            }
            MutationResult.Uncertain -> {
                status.value = "No se pudo confirmar el guardado. Revisá el estado antes de intentar otra vez."
                saving.value = false
            }
            is MutationResult.Rejected -> {
                status.value = "No se guardó: ${result.statusCode}. Revisá permisos y datos."
                saving.value = false
            }
        }
    } catch (e: CancellationException) {
        // Rethrowing keeps a cancelled coroutine from being reported as a failed save; finally
        // still runs.
        throw e
    } catch (e: Exception) {
        // The editor fields are not reset here, so the same input can be saved again.
        if (session.identity() == savingIdentity) {
            status.value = "No pudimos guardar. Tus cambios siguen disponibles para reintentar."
        }
    } finally {
        // This clears the flag on the exception paths too, which the per-branch resets do not
        // reach.
        if (session.identity() == savingIdentity) saving.value = false
    }
}
