/*
 * Converts a Rutina with its nested activities and steps. encode turns the routine and an owner
 * uid into a JSON string, while decode builds a Rutina from a document's field map. Enums are
 * stored by name and Instants as epoch milliseconds in both directions. Parent ids are not stored
 * for activities or steps, so decode rebuilds rutinaId and actividadId from the nesting. decode
 * fills in defaults for missing or mistyped fields and skips malformed children.
 */
package com.lorrovo.rutinas.data.sync

import com.lorrovo.rutinas.domain.model.Actividad
import com.lorrovo.rutinas.domain.model.EstadoRutina
import com.lorrovo.rutinas.domain.model.Paso
import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.model.TipoRutina
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant

/**
 * Codifica la rutina completa (actividades y pasos) como JSON y la
 * reconstruye desde los datos de un documento Firestore.
 */
object RoutineFirestoreCodec {

    /**
     * ownerUid is stored next to the routine fields, but decode never reads it back.
     */
    fun encode(routine: Rutina, ownerUid: String): String = JSONObject().apply {
        put("id", routine.id)
        put("ownerUid", ownerUid)
        put("tipo", routine.tipo.name)
        put("nombre", routine.nombre)
        // When the value passed to put is null, the key is removed rather than stored as JSON
        // null; decode treats an absent key the same as null, giving null or its default.
        put("descripcion", routine.descripcion)
        put("dias", JSONArray(routine.dias))
        put("horaInicio", routine.horaInicio)
        put("estado", routine.estado.name)
        put("salteoHabilitado", routine.salteoHabilitado)
        put("pendienteEliminacion", routine.pendienteEliminacion)
        put("version", routine.version)
        put("fechaCreacion", routine.fechaCreacion.toEpochMilli())
        put("fechaActualizacion", routine.fechaActualizacion.toEpochMilli())
        put("actividades", JSONArray().apply {
            routine.actividades.forEach { a ->
                put(JSONObject().apply {
                    put("id", a.id)
                    put("nombre", a.nombre)
                    put("orden", a.orden)
                    put("duracionEstimadaMinutos", a.duracionEstimadaMinutos)
                    put("pasos", JSONArray().apply {
                        a.pasos.forEach { p ->
                            put(JSONObject().apply {
                                put("id", p.id)
                                put("nombre", p.nombre)
                                put("orden", p.orden)
                                put("duracionMinutos", p.duracionMinutos)
                                put("pictogramaRef", p.pictogramaRef)
                                put("recursoAudio", p.recursoAudio)
                            })
                        }
                    })
                })
            }
        })
    }.toString()

    /**
     * Numbers are read through Number, so Long and Double values both convert. For example, a map
     * holding only an id gives a PERSONALIZADA routine named Rutina, ACTIVA, version 1, with both
     * dates at epoch 0 and no activities.
     */
    fun decode(data: Map<String, Any?>): Rutina {
        // Only the id is required: if it is absent or not a String, requireNotNull throws
        // IllegalArgumentException.
        val id = requireNotNull(data["id"] as? String)
        val actividadesRaw = data["actividades"] as? List<*> ?: emptyList<Any?>()
        // valueOf still throws IllegalArgumentException for a tipo or estado string that names no
        // constant; only an absent value gets the default. dias skips non-numbers and truncates
        // decimals, so [1, "x", 3.5] becomes [1, 3].
        return Rutina(
            id = id,
            tipo = TipoRutina.valueOf((data["tipo"] as? String) ?: "PERSONALIZADA"),
            nombre = (data["nombre"] as? String) ?: "Rutina",
            descripcion = data["descripcion"] as? String,
            dias = (data["dias"] as? List<*>)?.mapNotNull { (it as? Number)?.toInt() } ?: emptyList(),
            horaInicio = data["horaInicio"] as? String,
            estado = EstadoRutina.valueOf((data["estado"] as? String) ?: "ACTIVA"),
            salteoHabilitado = data["salteoHabilitado"] as? Boolean ?: false,
            pendienteEliminacion = data["pendienteEliminacion"] as? Boolean ?: false,
            version = (data["version"] as? Number)?.toLong() ?: 1L,
            fechaCreacion = Instant.ofEpochMilli((data["fechaCreacion"] as? Number)?.toLong() ?: 0L),
            fechaActualizacion = Instant.ofEpochMilli((data["fechaActualizacion"] as? Number)?.toLong() ?: 0L),
            // Se descartan las actividades y pasos que no son mapas o no tienen id
            actividades = actividadesRaw.mapNotNull { rawActividad ->
                val a = rawActividad as? Map<*, *> ?: return@mapNotNull null
                // actId is kept so each step below gets it as actividadId, while rutinaId comes
                // from the routine's own id rather than from the stored activity.
                val actId = a["id"] as? String ?: return@mapNotNull null
                Actividad(
                    id = actId,
                    rutinaId = id,
                    nombre = (a["nombre"] as? String) ?: "Actividad",
                    orden = (a["orden"] as? Number)?.toInt() ?: 0,
                    duracionEstimadaMinutos = (a["duracionEstimadaMinutos"] as? Number)?.toInt(),
                    pasos = (a["pasos"] as? List<*> ?: emptyList<Any?>()).mapNotNull { rawPaso ->
                        val p = rawPaso as? Map<*, *> ?: return@mapNotNull null
                        // A missing pictogramaRef becomes local:default, while a missing
                        // duracionMinutos or recursoAudio stays null.
                        Paso(
                            id = p["id"] as? String ?: return@mapNotNull null,
                            actividadId = actId,
                            nombre = (p["nombre"] as? String) ?: "Paso",
                            orden = (p["orden"] as? Number)?.toInt() ?: 0,
                            duracionMinutos = (p["duracionMinutos"] as? Number)?.toInt(),
                            pictogramaRef = (p["pictogramaRef"] as? String) ?: "local:default",
                            recursoAudio = p["recursoAudio"] as? String
                        )
                    }
                )
            }
        )
    }
}
