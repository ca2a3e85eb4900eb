/*
 * What SessionProvider.usuarioActual() returns; optional fields default to null or false.
 */
package com.lorrovo.frontend.core.auth

data class UsuarioSesion(
    val uid: String,
    val rol: Rol,
    val usuarioACargoUid: String? = null,
    val tutorVinculadoUid: String? = null,
    val puedeCrearRutinas: Boolean = false,
)
