package com.lorrovo.rutinas.domain.port

/**
 * usuarioACargoUid is the assisted person a tutor looks after; tutorVinculadoUid is the tutor
 * linked to an assisted person.
 */
data class UsuarioSesion(
    val uid: String,
    val rol: Rol,
    val usuarioACargoUid: String? = null,
    val tutorVinculadoUid: String? = null,
    val puedeCrearRutinas: Boolean = false,
)
