/*
 * Role of a signed-in user, held in UsuarioSesion.rol.
 */
package com.lorrovo.frontend.core.auth

enum class Rol { USUARIO, TUTOR }
