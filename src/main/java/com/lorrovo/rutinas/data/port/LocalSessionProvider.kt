/*
 * Keeps the current session user and mode in volatile fields, starting as guest with no user;
 * cerrarSesion passes the departing user's uid to a caller-supplied suspend callback before
 * resetting to guest.
 */
package com.lorrovo.rutinas.data.port

import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.port.UsuarioSesion

import javax.inject.Inject

class LocalSessionProvider @Inject constructor() : SessionProvider {
    @Volatile private var usuario: UsuarioSesion? = null
    @Volatile private var modoActual: ModoSesion = ModoSesion.INVITADO

    fun establecerSesion(usuario: UsuarioSesion?, modo: ModoSesion) {
        this.usuario = usuario
        this.modoActual = modo
    }

    override fun modo(): ModoSesion = modoActual

    override fun usuarioActual(): UsuarioSesion? = usuario

    suspend fun cerrarSesion(cancelPending: suspend (String) -> Unit = {}) {
        // The user is read before the reset so the callback gets the uid of the session being
        // closed, and a null user skips the callback.
        val actual = usuario
        actual?.uid?.let { cancelPending(it) }
        establecerSesion(usuario = null, modo = ModoSesion.INVITADO)
    }
}
