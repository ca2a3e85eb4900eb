/*
 * Decides from the current session whether the user may run routines and whether they may manage
 * them.
 */
package com.lorrovo.frontend.features.rutinas.domain

import com.lorrovo.frontend.core.auth.ModoSesion
import com.lorrovo.frontend.core.auth.Rol
import com.lorrovo.frontend.core.auth.SessionProvider

class ExecutionAccessPolicy(private val sessionProvider: SessionProvider) {
    /**
     * Guest mode may always execute; otherwise only a current user with role USUARIO may.
     */
    fun canExecute(): Boolean = when {
        sessionProvider.modo() == ModoSesion.INVITADO -> true
        sessionProvider.usuarioActual()?.rol == Rol.USUARIO -> true
        else -> false
    }

    fun canManage(): Boolean {
        if (sessionProvider.modo() != ModoSesion.REGISTRADO) return false
        val sesion = sessionProvider.usuarioActual() ?: return false
        return when (sesion.rol) {
            // A tutor manages only while a dependent user is linked; a user manages when unlinked
            // or explicitly granted creation rights.
            Rol.TUTOR -> !sesion.usuarioACargoUid.isNullOrBlank()
            Rol.USUARIO -> sesion.tutorVinculadoUid.isNullOrBlank() || sesion.puedeCrearRutinas
        }
    }
}
