package com.lorrovo.frontend.features.rutinas.data.remote

/** Outcome of a routine write. */
sealed interface MutationResult {
    data class Confirmed(val statusCode: Int) : MutationResult
    data object PendingDeletion : MutationResult
    data object Offline : MutationResult
    /** The request may or may not have been applied. */
    data object Uncertain : MutationResult
    data class Rejected(val statusCode: Int, val message: String) : MutationResult
}
