/*
 * Converts a Rutina, with its nested activities and steps, to a JSON string and back for local
 * snapshots. encode writes every field and nests each activity's steps inside it. decode reads the
 * same keys but requires only "id", and falls back to defaults for anything missing or unreadable,
 * so partial snapshots still load. The private helpers turn JSON nulls, blank strings and the text
 * "null" into Kotlin null.
 */
package com.lorrovo.frontend.features.rutinas.data.local

import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.EstadoRutina
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import org.json.JSONArray
import org.json.JSONObject

internal object RutinaSnapshotCodec {
    /**
     * A null optional value such as descripcion or horaInicio drops its key, because org.json
     * removes a key that is put with null; decode then reads that key as missing.
     */
    fun encode(rutina: Rutina): String {
        val root = JSONObject()
        root.put("id", rutina.id)
        root.put("ownerUid", rutina.ownerUid)
        root.put("tipo", rutina.tipo)
        root.put("nombre", rutina.nombre)
        root.put("descripcion", rutina.descripcion)
        root.put("dias", JSONArray(rutina.dias))
        root.put("horaInicio", rutina.horaInicio)
        // The enum is stored by name, so renaming an EstadoRutina constant makes existing
        // snapshots decode as ACTIVA.
        root.put("estado", rutina.estado.name)
        root.put("salteoHabilitado", rutina.salteoHabilitado)
        root.put("pendienteEliminacion", rutina.pendienteEliminacion)
        root.put("version", rutina.version)
        root.put("fechaCreacion", rutina.fechaCreacion)
        root.put("fechaActualizacion", rutina.fechaActualizacion)
        val actividades = JSONArray()
        // Activities and steps are written in list order; the orden fields are stored as plain
        // values and nothing here sorts by them.
        rutina.actividades.forEach { actividad ->
            val actividadJson = JSONObject()
            actividadJson.put("id", actividad.id)
            actividadJson.put("nombre", actividad.nombre)
            actividadJson.put("orden", actividad.orden)
            actividadJson.put("duracionEstimadaMinutos", actividad.duracionEstimadaMinutos)
            val pasos = JSONArray()
            actividad.pasos.forEach { paso ->
                val pasoJson = JSONObject()
                pasoJson.put("id", paso.id)
                pasoJson.put("nombre", paso.nombre)
                pasoJson.put("orden", paso.orden)
                pasoJson.put("duracionMinutos", paso.duracionMinutos)
                pasoJson.put("pictogramaRef", paso.pictogramaRef)
                pasoJson.put("recursoAudio", paso.recursoAudio)
                pasos.put(pasoJson)
            }
            actividadJson.put("pasos", pasos)
            actividades.put(actividadJson)
        }
        root.put("actividades", actividades)
        return root.toString()
    }

    /**
     * Throws JSONException when the text is not a JSON object or has no "id"; every other field is
     * optional.
     */
    fun decode(json: String): Rutina {
        val root = JSONObject(json)
        val actividadesArray = root.optJSONArray("actividades") ?: JSONArray()
        return Rutina(
            id = root.getString("id"),
            ownerUid = root.optString("ownerUid"),
            tipo = root.optString("tipo", "PERSONALIZADA"),
            nombre = root.optString("nombre", "Rutina"),
            descripcion = root.optString("descripcion").takeIf { it != "null" && it.isNotBlank() },
            dias = root.optJSONArray("dias").toIntList(),
            horaInicio = root.optString("horaInicio").takeIf { it != "null" && it.isNotBlank() },
            estado = runCatching {
                // A name that is missing or not in EstadoRutina makes valueOf throw, and
                // runCatching turns that into ACTIVA.
                EstadoRutina.valueOf(root.optString("estado", EstadoRutina.ACTIVA.name))
            }.getOrDefault(EstadoRutina.ACTIVA),
            salteoHabilitado = root.optBoolean("salteoHabilitado"),
            pendienteEliminacion = root.optBoolean("pendienteEliminacion"),
            version = root.optLong("version", 1L),
            fechaCreacion = root.optLong("fechaCreacion"),
            fechaActualizacion = root.optLong("fechaActualizacion"),
            actividades = List(actividadesArray.length()) { index ->
                val actividadJson = actividadesArray.optJSONObject(index) ?: return@List null
                // An entry that is not an object returns null through return@List and is dropped
                // by filterNotNull, so [{"id":"a"}, 5] gives one activity; a missing "pasos" array
                // gives an activity with no steps.
                val pasosArray = actividadJson.optJSONArray("pasos") ?: JSONArray()
                // A missing id or nombre becomes an empty string and a missing orden becomes 0, so
                // the whole decode does not fail.
                Actividad(
                    id = actividadJson.optString("id"),
                    nombre = actividadJson.optString("nombre"),
                    orden = actividadJson.optInt("orden"),
                    duracionEstimadaMinutos = actividadJson.nullableInt("duracionEstimadaMinutos"),
                    pasos = List(pasosArray.length()) { pasoIndex ->
                        val pasoJson = pasosArray.optJSONObject(pasoIndex) ?: return@List null
                        // Steps follow the same rule: non-object entries are skipped, and blank or
                        // "null" pictogram and audio references become null.
                        Paso(
                            id = pasoJson.optString("id"),
                            nombre = pasoJson.optString("nombre"),
                            orden = pasoJson.optInt("orden"),
                            duracionMinutos = pasoJson.nullableInt("duracionMinutos"),
                            pictogramaRef = pasoJson.optString("pictogramaRef").nullableString(),
                            recursoAudio = pasoJson.optString("recursoAudio").nullableString()
                        )
                    }.filterNotNull()
                )
            }.filterNotNull()
        )
    }

    /**
     * A missing array gives an empty list, and any element optInt cannot read as a number becomes
     * 0, so [1,"x",3] gives [1,0,3].
     */
    private fun JSONArray?.toIntList(): List<Int> =
        this?.let { array -> MutableList(array.length()) { index -> array.optInt(index) } } ?: emptyList()

    /**
     * An explicit JSON null and a missing key both give null, since isNull is true for either; a
     * present value goes through optInt, so {"duracionMinutos":5} gives 5 and a non-numeric value
     * gives 0.
     */
    private fun JSONObject.nullableInt(key: String): Int? =
        if (isNull(key)) null else optInt(key).takeIf { has(key) }

    /**
     * optString turns a JSON null into the text "null" and a missing key into "", so both count as
     * absent here.
     */
    private fun String.nullableString(): String? = takeIf { it.isNotBlank() && it != "null" }
}
