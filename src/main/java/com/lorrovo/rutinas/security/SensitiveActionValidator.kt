package com.lorrovo.rutinas.security

import com.lorrovo.rutinas.domain.port.Rol

/** Validates a sensitive action before it runs: by the tutor password or by an email link. */
interface SensitiveActionValidator {
    suspend fun requestValidation(action: SensitiveActionType, accountId: String, rol: Rol): ValidationHandle
    suspend fun submitTutorPassword(handle: ValidationHandle, password: String): ValidationResult
    suspend fun completeEmailLink(handle: ValidationHandle, link: String): ValidationResult
    suspend fun resendEmailLink(handle: ValidationHandle): EmailResendResult
    suspend fun cancel(handle: ValidationHandle)
}
