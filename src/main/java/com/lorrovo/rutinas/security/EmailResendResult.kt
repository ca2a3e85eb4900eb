package com.lorrovo.rutinas.security

sealed interface EmailResendResult {
    data object Sent : EmailResendResult
    data class Blocked(val retryAtEpochMs: Long) : EmailResendResult
}
