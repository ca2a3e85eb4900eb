/*
 * Keeps the current session both in memory and in private SharedPreferences, rebuilding it from
 * storage on construction and publishing it as a StateFlow. Callers read the mode or user
 * synchronously and change it through update, which rewrites storage before publishing. With no
 * stored uid the provider is in guest mode.
 */
package com.lorrovo.rutinas.data.account

import android.content.Context
import android.content.SharedPreferences
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.rutinas.security.data.SensitiveActionPendingCleanup
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AccountSessionProvider @Inject constructor(
    @ApplicationContext context: Context,
    private val pendingCleanup: SensitiveActionPendingCleanup
) : SessionProvider {
    private val storage: SharedPreferences = context.getSharedPreferences("account_session", Context.MODE_PRIVATE)
    /**
     * A session is restored only when a uid is stored; any role other than TUTOR, including a
     * missing one, becomes USUARIO, and a missing flag means false.
     */
    private val current = MutableStateFlow(storage.getString("uid", null)?.let { uid ->
        UsuarioSesion(
            uid = uid,
            rol = if (storage.getString("role", null) == "TUTOR") Rol.TUTOR else Rol.USUARIO,
            usuarioACargoUid = storage.getString("assisted", null),
            tutorVinculadoUid = storage.getString("tutor", null),
            puedeCrearRutinas = storage.getBoolean("can_create_routines", false)
        )
    })
    val changes: StateFlow<UsuarioSesion?> = current.asStateFlow()

    override fun modo(): ModoSesion =
        if (current.value == null) ModoSesion.INVITADO else ModoSesion.REGISTRADO

    override fun usuarioActual(): UsuarioSesion? = current.value

    fun update(session: UsuarioSesion?) {
        // The edit clears every key first, so a null session, or null link uids, leaves no stale
        // values; the inner apply is Kotlin's scope function and the outer one commits the edit.
        storage.edit().clear().apply {
            session?.let {
                putString("uid", it.uid).putString("role", it.rol.name)
                    .putString("assisted", it.usuarioACargoUid)
                    .putString("tutor", it.tutorVinculadoUid)
                    .putBoolean("can_create_routines", it.puedeCrearRutinas)
            }
        }.apply()
        current.value = session
    }

    suspend fun cancelPendingValidations() {
        // Does nothing without a session; only the current uid's pending validations are
        // cancelled.
        current.value?.uid?.let { pendingCleanup.cancelForActor(it) }
    }
}
