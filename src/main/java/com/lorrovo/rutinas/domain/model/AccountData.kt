package com.lorrovo.rutinas.domain.model

import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion

/**
 * The account as the screens see it: the local row of ownerKey joined with the session.
 */
data class AccountData(
    val ownerKey: String = "guest:local",
    val modo: ModoSesion = ModoSesion.INVITADO,
    val session: UsuarioSesion? = null,
    val displayName: String = "",
    val email: String = "",
    val emailVerified: Boolean = false,
    val linkedName: String? = null,
    val localPhotoPath: String? = null,
    val lastEmergencyCallAt: Long? = null,
    val syncConflict: Boolean = false,
) {
    /** The user whose data this session works on: a tutor's assisted person, else the user. */
    val accessibleUserId: String?
        get() = session?.let { if (it.rol == Rol.TUTOR) it.usuarioACargoUid else it.uid }
}
