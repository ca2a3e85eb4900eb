/*
 * Builds and edits a routine draft as a list of activities holding steps, giving new items random
 * UUID ids. The edit helpers return new lists where only the matching activity changes, and
 * validDraft checks whether the result is complete.
 */
package com.lorrovo.frontend.features.rutinas.ui

import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import java.util.UUID

fun newDraftStep(order: Int = 0): Paso =
    Paso(id = UUID.randomUUID().toString(), nombre = "", orden = order)

/**
 * A new activity starts with one blank step at order 0, so validDraft rejects it until both names
 * are filled.
 */
fun newDraftActivity(order: Int = 0): Actividad =
    Actividad(id = UUID.randomUUID().toString(), nombre = "", orden = order, pasos = listOf(newDraftStep()))

fun List<Actividad>.updateStep(activityId: String, stepId: String, change: (Paso) -> Paso): List<Actividad> =
    map { actividad ->
        if (actividad.id != activityId) actividad
        else actividad.copy(pasos = actividad.pasos.map { paso -> if (paso.id == stepId) change(paso) else paso })
    }

// The step is only removed if at least one named step remains afterwards.
fun List<Actividad>.removeStep(activityId: String, stepId: String): List<Actividad> =
    map { actividad ->
        if (actividad.id != activityId || actividad.pasos.none { it.id == stepId }) return@map actividad
        val nextSteps = actividad.pasos.filterNot { it.id == stepId }
        // With steps "A" and "", removing "A" leaves only a blank step, so the activity is kept
        // unchanged.
        if (nextSteps.none { it.nombre.isNotBlank() }) actividad else actividad.copy(pasos = nextSteps)
    }

/**
 * False for an empty list, any blank activity name, an activity without steps, or any blank step
 * name.
 */
fun List<Actividad>.validDraft(): Boolean =
    isNotEmpty() && all { actividad ->
        actividad.nombre.isNotBlank() && actividad.pasos.isNotEmpty() && actividad.pasos.all { it.nombre.isNotBlank() }
    }
