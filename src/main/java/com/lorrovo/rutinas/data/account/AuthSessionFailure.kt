/*
 * Decides whether an auth error means the session can no longer be used, and whether a sign-in
 * time falls at or before a revocation point.
 */
package com.lorrovo.rutinas.data.account

import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.lorrovo.rutinas.domain.repository.AccountSessionExpiredException

/**
 * The refresh-token message check counts only in local demo mode; other errors return false.
 */
fun isInvalidAuthSession(error: Exception, localDemo: Boolean): Boolean =
    error is AccountSessionExpiredException ||
        error is FirebaseAuthInvalidUserException ||
        (error is FirebaseAuthException &&
            error.errorCode in setOf(
                "ERROR_INVALID_USER_TOKEN",
                "ERROR_USER_TOKEN_EXPIRED"
            )) ||
        (localDemo && error is FirebaseException &&
            error.message?.contains("INVALID_REFRESH_TOKEN") == true)

// authTimeSeconds is in seconds, revokedAtMillis in milliseconds; legacyValidAfter is in seconds.
fun isNativeSessionRevoked(
    authTimeSeconds: Long,
    revokedAtMillis: Long?,
    legacyValidAfter: Long?
): Boolean = if (revokedAtMillis != null) {
    // Seconds are scaled to milliseconds and the comparison is inclusive, so 1000 s against
    // 1000000 ms counts as revoked.
    authTimeSeconds * 1000 <= revokedAtMillis
} else {
    legacyValidAfter != null && authTimeSeconds <= legacyValidAfter
}
