/*
 * Pure checks for the email link flow: whether a link may be issued, whether a link URL carries
 * the expected handle and nonce, and whether a resend or completion is still allowed. canComplete
 * combines the expiry test and URL matching with actor, used and cancelled checks.
 */
package com.lorrovo.rutinas.security

import android.net.Uri

object EmailLinkVerifier {
    /**
     * Fifteen minutes, or 15 × 60 × 1000 = 900,000 ms.
     */
    const val EXPIRATION_MS = 15L * 60L * 1000L
    const val MAX_RESENDS = 3

    fun canIssue(email: String?, emailVerified: Boolean): Boolean = emailVerified && !email.isNullOrBlank()

    fun matches(value: String, handleId: String, nonce: String, depth: Int = 0): Boolean {
        // Depth 0 is the outer URL, so at most four nested layers are followed; a blank handle or
        // nonce never matches.
        if (depth > 4 || handleId.isBlank() || nonce.isBlank()) return false
        val uri = Uri.parse(value)
        // Only http or https URLs with a non-blank host are considered, at every nesting level.
        if (uri.scheme !in setOf("http", "https") || uri.host.isNullOrBlank()) return false
        if (uri.getQueryParameter("handle") == handleId && uri.getQueryParameter("nonce") == nonce) return true
        // The link may be wrapped in another URL; check the nested link parameters recursively.
        return listOf("continueUrl", "link", "deep_link_id").any { key ->
            uri.getQueryParameter(key)?.let { nested -> matches(nested, handleId, nonce, depth + 1) } == true
        }
    }

    /**
     * Resends are allowed while the count is 0, 1 or 2 and now is strictly before the expiry time.
     */
    fun canResend(
        resendCount: Int,
        expiresAtEpochMs: Long,
        cancelled: Boolean,
        nowEpochMs: Long,
    ): Boolean = !cancelled && resendCount < MAX_RESENDS && nowEpochMs < expiresAtEpochMs

    /**
     * At exactly 900,000 ms elapsed the link already counts as expired, for example when issued at
     * 0 and checked at 900,000.
     */
    fun isExpired(issuedAtEpochMs: Long, nowEpochMs: Long): Boolean =
        nowEpochMs - issuedAtEpochMs >= EXPIRATION_MS

    fun canComplete(
        value: String,
        handleId: String,
        nonce: String,
        authorizedActorUid: String,
        authenticatedActorUid: String,
        issuedAtEpochMs: Long,
        nowEpochMs: Long,
        used: Boolean,
        cancelled: Boolean,
    ): Boolean = authenticatedActorUid == authorizedActorUid && !used && !cancelled &&
        !isExpired(issuedAtEpochMs, nowEpochMs) && matches(value, handleId, nonce)
}
