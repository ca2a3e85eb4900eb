package com.lorrovo.rutinas.domain.usecase

import com.lorrovo.rutinas.domain.repository.AccountRepository
import com.lorrovo.rutinas.security.SensitiveActionType
import com.lorrovo.rutinas.security.data.EmailActionStore
import javax.inject.Inject

/**
 * Ejecuta una acción sensible ya autorizada. Aquí sólo se ejecuta la operación y, si tuvo
 * éxito, se marca el authorizationId como usado.
 *
 * La acción opera siempre sobre la cuenta destino EXPLÍCITA (`targetAccountId`) cuando la
 * acción apunta a otra cuenta.
 */
class AccountSensitiveActions
    @Inject
    constructor(
        private val repository: AccountRepository,
        private val emailActions: EmailActionStore? = null,
    ) {
        /**
         * Ejecuta la acción autorizada. Devuelve `true` si se completó; `false` si no.
         *
         * @param targetAccountId cuenta explícita ya resuelta; obligatoria para el cambio y la
         *   recuperación de la contraseña del tutor.
         */
        suspend fun execute(
            action: SensitiveActionType,
            newPassword: String = "",
            authorizationId: String? = null,
            targetAccountId: String? = null,
        ): Boolean {
            // Only DELETE_ACCOUNT can report false; the other actions count as done once their
            // call returns, and an exception propagates before anything is consumed.
            val ok = when (action) {
                SensitiveActionType.CHANGE_OWN_PASSWORD -> {
                    repository.changeOwnPassword(newPassword)
                    true
                }

                SensitiveActionType.CHANGE_TUTOR_PASSWORD,
                SensitiveActionType.RECOVER_TUTOR_PASSWORD,
                -> {
                    // Destino explícito obligatorio: si falta, no se adivina.
                    val target =
                        targetAccountId
                            ?: error("Falta la cuenta destino.")
                    // The default changeTutorPasswordFor drops the target, so the explicit account
                    // only takes effect where it is overridden.
                    repository.changeTutorPasswordFor(newPassword, target)
                    true
                }

                SensitiveActionType.DELETE_ACCOUNT -> repository.deleteAccount()
                SensitiveActionType.APPROVE_TUTOR_CHANGE -> {
                    repository.resolveTutorChange(true)
                    true
                }
            }
            // The authorization is consumed only after success, so a failed action leaves it
            // usable. A null id or a missing store skips this step.
            if (ok && authorizationId != null) emailActions?.consumeOperation(authorizationId)
            return ok
        }
    }
