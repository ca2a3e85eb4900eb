/*
 * Outcomes of one validation attempt: success, a failure with attempts left, a timed block, expiry
 * or cancellation.
 */
package com.lorrovo.rutinas.security

sealed interface ValidationResult {
    data object Success : ValidationResult
    data class Failed(val remainingAttempts: Int) : ValidationResult
    data class Blocked(val blockedUntilEpochMs: Long) : ValidationResult
    data object Expired : ValidationResult
    data object Cancelled : ValidationResult
}
