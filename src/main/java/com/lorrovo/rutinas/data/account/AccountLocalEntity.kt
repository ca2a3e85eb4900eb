package com.lorrovo.rutinas.data.account

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.UsuarioSesion

/** Local account data of one owner key ("user:uid" or "guest:local"). */
@Entity(tableName = "account_local")
data class AccountLocalEntity(
    @PrimaryKey val ownerKey: String,
    val contactsConfigurationComplete: Boolean = false,
    val localPhoto: String? = null,
    val lastEmergencyCallAt: Long? = null,
    val updatedAt: Long = 0L,
    val version: Long = 0L,
    val displayName: String = "",
    val email: String = "",
    val emailVerified: Boolean = false,
    val linkedName: String? = null,
    val pendingDeletion: Boolean = false,
    val syncConflict: Boolean = false,
)

/** A missing row reads as empty data for the signed-in session. */
fun AccountLocalEntity?.toAccountData(session: UsuarioSesion): AccountData = AccountData(
    ownerKey = this?.ownerKey ?: "user:${session.uid}",
    modo = ModoSesion.REGISTRADO,
    session = session,
    displayName = this?.displayName.orEmpty(),
    email = this?.email.orEmpty(),
    emailVerified = this?.emailVerified == true,
    linkedName = this?.linkedName,
    localPhotoPath = this?.localPhoto,
    lastEmergencyCallAt = this?.lastEmergencyCallAt,
    syncConflict = this?.syncConflict == true,
)
