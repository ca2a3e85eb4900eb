package com.lorrovo.rutinas.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorrovo.rutinas.domain.model.EntidadSync
import com.lorrovo.rutinas.domain.model.OperacionSync
import java.time.Instant

/**
 * One queued change. entidadId is "owner:routineId" for routines, the owner key ("user:uid") for
 * account and contact changes and the account id for tutor credentials.
 */
@Entity(tableName = "cambios_pendientes")
data class CambioPendienteEntity(
    @PrimaryKey val id: String,
    val entidad: EntidadSync,
    val entidadId: String,
    val operacion: OperacionSync,
    val payloadJson: String,
    val creadoEn: Instant,
)
