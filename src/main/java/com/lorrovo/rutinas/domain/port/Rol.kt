/*
 * Session roles held in UsuarioSesion.rol; AccountContent picks security-key options by them.
 */
package com.lorrovo.rutinas.domain.port

enum class Rol { USUARIO, TUTOR }
