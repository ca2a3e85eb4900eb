/*
 * Session mode that SessionProvider.modo reports, INVITADO or REGISTRADO.
 */
package com.lorrovo.rutinas.domain.port

enum class ModoSesion { INVITADO, REGISTRADO }
