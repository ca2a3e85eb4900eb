/*
 * Maps the account session from the rutinas domain port onto the frontend core auth session
 * contract. It asks the wrapped provider on every call, so nothing is cached here. Mode and role
 * enums are translated case by case, and the remaining user fields are copied across unchanged.
 */
package com.lorrovo.rutinas.integration

import com.lorrovo.frontend.core.auth.ModoSesion
import com.lorrovo.frontend.core.auth.Rol
import com.lorrovo.frontend.core.auth.UsuarioSesion
import com.lorrovo.frontend.core.auth.SessionProvider as FrontendSessionProvider
import com.lorrovo.rutinas.domain.port.ModoSesion as RutinasModoSesion
import com.lorrovo.rutinas.domain.port.Rol as RutinasRol
import com.lorrovo.rutinas.domain.port.SessionProvider as AppSessionProvider

/** Proyecta cuenta + tutoría al contrato de sesión de `com.lorrovo.frontend.core.auth`. */
class FrontendSessionAdapter(
    private val accountSession: AppSessionProvider,
) : FrontendSessionProvider {
    /**
     * Because this when is used as an expression, it must cover every domain mode value.
     */
    override fun modo(): ModoSesion = when (accountSession.modo()) {
        RutinasModoSesion.INVITADO -> ModoSesion.INVITADO
        RutinasModoSesion.REGISTRADO -> ModoSesion.REGISTRADO
    }

    /**
     * When the domain has no signed-in user, this also returns null.
     */
    override fun usuarioActual(): UsuarioSesion? = accountSession.usuarioActual()?.let { usuario ->
        UsuarioSesion(
            uid = usuario.uid,
            rol = when (usuario.rol) {
                RutinasRol.USUARIO -> Rol.USUARIO
                RutinasRol.TUTOR -> Rol.TUTOR
            },
            usuarioACargoUid = usuario.usuarioACargoUid,
            tutorVinculadoUid = usuario.tutorVinculadoUid,
            puedeCrearRutinas = usuario.puedeCrearRutinas,
        )
    }
}
