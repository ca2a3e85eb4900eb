package com.lorrovo.rutinas.domain.port

interface SessionProvider {
    fun modo(): ModoSesion

    /** Null while nobody is signed in. */
    fun usuarioActual(): UsuarioSesion?
}
