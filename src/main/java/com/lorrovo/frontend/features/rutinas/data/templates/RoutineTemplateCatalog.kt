/*
 * Reads a bundled JSON array of routine templates from the app assets and turns each entry into an
 * active Rutina holding one Actividad with its ordered Paso list.
 */
package com.lorrovo.frontend.features.rutinas.data.templates

import android.content.Context
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.EstadoRutina
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import org.json.JSONArray

class RoutineTemplateCatalog(private val context: Context) {
    /**
     * Any exception while opening, reading or parsing yields an empty list, so one malformed entry
     * drops the whole catalog.
     */
    fun load(): List<Rutina> = runCatching {
        val raw = context.assets.open("plantillas/rutinas.json").bufferedReader().use { it.readText() }
        val array = JSONArray(raw)
        List(array.length()) { index ->
            val item = array.getJSONObject(index)
            // Child ids and step order derive from this id and array position, e.g. id "r1" gives
            // steps "r1-paso-0" and "r1-paso-1".
            val id = item.getString("id")
            val pasos = item.getJSONArray("pasos").let { pasoArray ->
                MutableList(pasoArray.length()) { pasoIndex ->
                    val paso = pasoArray.getJSONObject(pasoIndex)
                    // Missing, blank or literal "null" references all collapse to a Kotlin null.
                    val pictogramaRef = paso.optString("pictogramaRef")
                        .takeIf { it.isNotBlank() && it != "null" }
                    Paso(
                        id = "$id-paso-$pasoIndex",
                        nombre = paso.getString("nombre"),
                        orden = pasoIndex,
                        pictogramaRef = pictogramaRef
                    )
                }
            }
            // Each template yields exactly one activity, which owns all the parsed steps.
            val actividades = listOf(
                Actividad(
                    id = "$id-actividad-0",
                    nombre = item.getString("actividad"),
                    orden = 0,
                    pasos = pasos
                )
            )
            // Every template is scheduled on days 1 to 7, whatever the JSON contains.
            Rutina(
                id = id,
                ownerUid = "catalogo-local",
                tipo = "COPIA_PLANTILLA",
                nombre = item.getString("nombre"),
                descripcion = item.getString("descripcion"),
                dias = (1..7).toList(),
                estado = EstadoRutina.ACTIVA,
                actividades = actividades
            )
        }
    }.getOrElse { emptyList() }
}
