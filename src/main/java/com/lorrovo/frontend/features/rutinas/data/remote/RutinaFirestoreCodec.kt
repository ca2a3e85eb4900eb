/*
 * Builds a Rutina from a Firestore document's raw map using safe casts and defaults, so missing or
 * wrongly typed fields fall back to a default instead of throwing; the nested activities and steps
 * follow the same pattern and are decoded before the routine itself.
 */
package com.lorrovo.frontend.features.rutinas.data.remote

import com.google.firebase.firestore.DocumentSnapshot
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.EstadoRutina
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

/** Mapeador de documento a modelo. Tolera cualquier tipo numérico y campos faltantes. */
internal object RutinaFirestoreCodec {

    fun decode(document: DocumentSnapshot, ownerUid: String): Rutina {
        // A document with no data decodes to all defaults, with the id taken from the snapshot.
        val d = document.data.orEmpty()
        // Each entry is checked only as a Map, since generic types are erased at runtime; entries
        // that fail the cast or lack a String id are skipped.
        val actividades = (d["actividades"] as? List<*>)?.mapNotNull { av ->
            val am = av as? Map<String, Any?> ?: return@mapNotNull null
            val aid = am["id"] as? String ?: return@mapNotNull null
            // Any Number type is accepted and truncated, so an orden stored as 2.9 becomes 2,
            // while a missing duration stays null.
            Actividad(
                id = aid,
                nombre = am["nombre"] as? String ?: "Actividad",
                orden = (am["orden"] as? Number)?.toInt() ?: 0,
                duracionEstimadaMinutos = (am["duracionEstimadaMinutos"] as? Number)?.toInt(),
                pasos = (am["pasos"] as? List<*>)?.mapNotNull { pv ->
                    val pm = pv as? Map<String, Any?> ?: return@mapNotNull null
                    val pid = pm["id"] as? String ?: return@mapNotNull null
                    Paso(
                        id = pid,
                        nombre = pm["nombre"] as? String ?: "Paso",
                        orden = (pm["orden"] as? Number)?.toInt() ?: 0,
                        duracionMinutos = (pm["duracionMinutos"] as? Number)?.toInt(),
                        pictogramaRef = pm["pictogramaRef"] as? String,
                        recursoAudio = pm["recursoAudio"] as? String,
                    )
                }.orEmpty(),
            )
        }.orEmpty()

        // A stored id or ownerUid takes priority over the snapshot id and the argument; days that
        // are not numbers are dropped, so [1, "x", 3.0] gives [1, 3].
        return Rutina(
            id = d["id"] as? String ?: document.id,
            ownerUid = d["ownerUid"] as? String ?: ownerUid,
            tipo = d["tipo"] as? String ?: "PERSONALIZADA",
            nombre = d["nombre"] as? String ?: "Rutina",
            descripcion = d["descripcion"] as? String,
            dias = (d["dias"] as? List<*>)?.mapNotNull { (it as? Number)?.toInt() }.orEmpty(),
            horaInicio = d["horaInicio"] as? String,
            estado = runCatching {
                // valueOf is case-sensitive and throws on unknown names, so any unrecognized
                // estado falls back to ACTIVA.
                EstadoRutina.valueOf((d["estado"] as? String) ?: "ACTIVA")
            }.getOrDefault(EstadoRutina.ACTIVA),
            salteoHabilitado = d["salteoHabilitado"] as? Boolean ?: false,
            pendienteEliminacion = d["pendienteEliminacion"] as? Boolean ?: false,
            version = (d["version"] as? Number)?.toLong() ?: 1L,
            fechaCreacion = (d["fechaCreacion"] as? Number)?.toLong() ?: 0L,
            fechaActualizacion = (d["fechaActualizacion"] as? Number)?.toLong() ?: 0L,
            actividades = actividades,
        )
    }

}
