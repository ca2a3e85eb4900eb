package com.lorrovo.rutinas.data.sync

import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.security.data.TutorPasswordUpdateSource

/** Objeto puro (sin dependencias de Android) con las estrategias de merge. */
object ConflictResolver {
    /**
     * Compares time first, then version, then changeId as a string. Remote wins only when strictly
     * greater, so a full tie keeps local. Example: equal times, remote version 3 against local 2
     * gives true.
     */
    fun remoteAccountWins(
        localTime: Long,
        localVersion: Long,
        localChangeId: String,
        remoteTime: Long,
        remoteVersion: Long,
        remoteChangeId: String
    ): Boolean = compareValuesBy(
        Triple(remoteTime, remoteVersion, remoteChangeId),
        Triple(localTime, localVersion, localChangeId),
        { it.first }, { it.second }, { it.third }
    ) > 0

    fun elegir(local: Rutina, remoto: Rutina): Rutina = when {
        remoto.fechaActualizacion > local.fechaActualizacion -> remoto
        remoto.fechaActualizacion == local.fechaActualizacion &&
            remoto.version > local.version -> remoto
        else -> local
    }

    /**
     * Decide si una versión entrante de la credencial del tutor debe
     * reemplazar a la local.
     *
     * Sin datos locales gana siempre la entrante. Si las fuentes difieren,
     * gana la entrante solo cuando la hizo el tutor; con la misma fuente se
     * compara timestamp, fuente y changeId.
     */
    fun tutorCredentialWins(
        localUpdatedAt: Long?,
        localSource: TutorPasswordUpdateSource?,
        localChangeId: String,
        incomingUpdatedAt: Long,
        incomingSource: TutorPasswordUpdateSource,
        incomingChangeId: String
    ): Boolean {
        if (localSource == null || localUpdatedAt == null) return true
        // A differing source decides alone and ignores timestamps, so an older TUTOR change still
        // replaces a newer one from another source.
        if (localSource != incomingSource) {
            return incomingSource == TutorPasswordUpdateSource.TUTOR
        }
        // Both sources match here, so the name never breaks a tie. Order is timestamp, then
        // changeId, and a full tie keeps local.
        val incoming = Triple(incomingUpdatedAt, incomingSource.name, incomingChangeId)
        val local = Triple(localUpdatedAt, localSource.name, localChangeId)
        return compareValuesBy(incoming, local, { it.first }, { it.second }, { it.third }) > 0
    }
}
