package com.lorrovo.frontend.core.auth

interface SessionProvider {
    fun modo(): ModoSesion

    /** Null while nobody is signed in. */
    fun usuarioActual(): UsuarioSesion?
}
