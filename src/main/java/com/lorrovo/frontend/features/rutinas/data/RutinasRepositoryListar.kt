package com.lorrovo.frontend.features.rutinas.data

import com.lorrovo.frontend.features.rutinas.domain.model.Rutina

internal suspend fun RutinasRepository.listarYSincronizar(
    ownerUid: String,
    routines: List<Rutina>,
    remoteIds: HashSet<String>,
) {
    // Drops this owner's local rows not in remoteIds; runs first, so saved routines stay.
    database.rutinaDao().listarPorOwner(ownerUid)
        .filter { it.id !in remoteIds }
        .forEach { database.rutinaDao().borrar(it.id) }
    routines.forEach { guardarLocal(it) }
}
