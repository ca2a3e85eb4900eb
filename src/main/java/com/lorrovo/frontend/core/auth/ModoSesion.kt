/*
 * Two-valued session mode that SessionProvider.modo() returns.
 */
package com.lorrovo.frontend.core.auth

enum class ModoSesion { INVITADO, REGISTRADO }
