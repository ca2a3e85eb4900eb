package com.lorrovo.frontend.features.rutinas.data.local

import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.EstadoRutina
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import org.json.JSONArray

// ---------------------------------------------------------------------------
// Mappers: Entity (Room) ↔ Domain (dominio puro)
// ---------------------------------------------------------------------------

fun RutinaEntity.toDomain(
    actividades: List<ActividadEntity>,
    pasos: List<PasoEntity>
): Rutina {
    // Parsear dias desde JSON: "[0,1,2,3,4]" → [0,1,2,3,4]
    val diasList = JSONArray(diasJson).let { arr ->
        (0 until arr.length()).map { arr.getInt(it) }
    }

    // EstadoRutina.valueOf throws IllegalArgumentException unless the stored text exactly matches
    // a constant name, and toEntities writes estado.name, so a round trip matches. Activity rows
    // for other routines are filtered out, so the lists passed in may cover several routines.
    return Rutina(
        id = id,
        ownerUid = ownerUid,
        tipo = tipo,
        nombre = nombre,
        descripcion = descripcion,
        dias = diasList,
        horaInicio = horaInicio,
        estado = EstadoRutina.valueOf(estado),
        salteoHabilitado = salteoHabilitado,
        pendienteEliminacion = pendienteEliminacion,
        version = version,
        fechaCreacion = fechaCreacion,
        fechaActualizacion = fechaActualizacion,
        actividades = actividades
            .filter { it.rutinaId == id }
            .sortedBy { it.orden }
            .map { actEntity ->
                Actividad(
                    id = actEntity.id,
                    nombre = actEntity.nombre,
                    orden = actEntity.orden,
                    duracionEstimadaMinutos = actEntity.duracionEstimadaMinutos,
                    pasos = pasos
                        .filter { it.actividadId == actEntity.id }
                        .sortedBy { it.orden }
                        .map { pasoEntity ->
                            Paso(
                                id = pasoEntity.id,
                                nombre = pasoEntity.nombre,
                                orden = pasoEntity.orden,
                                duracionMinutos = pasoEntity.duracionMinutos,
                                pictogramaRef = pasoEntity.pictogramaRef,
                                recursoAudio = pasoEntity.recursoAudio,
                            )
                        }
                )
            }
    )
}

/**
 * Convierte el modelo de dominio [Rutina] a sus representaciones Entity
 * para ser insertadas en Room.
 */
fun Rutina.toEntities(): Triple<RutinaEntity, List<ActividadEntity>, List<PasoEntity>> {
    val rutinaEntity = RutinaEntity(
        id = id,
        ownerUid = ownerUid,
        tipo = tipo,
        nombre = nombre,
        descripcion = descripcion,
        diasJson = JSONArray(dias).toString(),
        horaInicio = horaInicio,
        estado = estado.name,
        salteoHabilitado = salteoHabilitado,
        pendienteEliminacion = pendienteEliminacion,
        version = version,
        fechaCreacion = fechaCreacion,
        fechaActualizacion = fechaActualizacion
    )

    val actividadEntities = actividades.map { act ->
        ActividadEntity(
            id = act.id,
            rutinaId = id,
            nombre = act.nombre,
            orden = act.orden,
            duracionEstimadaMinutos = act.duracionEstimadaMinutos
        )
    }

    val pasoEntities = actividades.flatMap { act ->
        act.pasos.map { paso ->
            PasoEntity(
                id = paso.id,
                actividadId = act.id,
                nombre = paso.nombre,
                orden = paso.orden,
                duracionMinutos = paso.duracionMinutos,
                pictogramaRef = paso.pictogramaRef,
                recursoAudio = paso.recursoAudio
            )
        }
    }

    // The order is routine row, then activity rows, then step rows.
    return Triple(rutinaEntity, actividadEntities, pasoEntities)
}
