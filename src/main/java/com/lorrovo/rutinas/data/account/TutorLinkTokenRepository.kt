/*
 * Validates tutor invitation links and pulls out their token, alongside helpers that normalize
 * addresses and hash tokens. parseInvitation peels wrapper links, then accepts only two exact link
 * shapes carrying a 48-character token.
 */
package com.lorrovo.rutinas.data.account

import android.net.Uri
import java.security.MessageDigest
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TutorLinkTokenRepository @Inject constructor() {
    fun parseInvitation(value: String): TutorInvitation {
        var pending = Uri.parse(value)
        // Unwrap up to three levels of redirect links
        repeat(3) {
            if (pending.scheme == "https" && pending.host == "invitations.example") {
                val nested = pending.getQueryParameter("link")
                    ?: pending.getQueryParameter("continueUrl")
                    ?: return@repeat
                pending = Uri.parse(nested)
            }
        }
        // && binds tighter than ||, so this accepts either the https path or the helpi scheme
        // path.
        val valid = pending.scheme == "https" &&
            pending.host == "invitations.example" &&
            pending.path == "/tutor-invitation" ||
            pending.scheme == "helpi" && pending.host == "cuenta" && pending.path == "/aceptar-tutor"
        if (!valid) {
            throw IllegalArgumentException("La invitación no es válida.")
        }
        val token = pending.getQueryParameter("token").orEmpty()
        // matches requires the whole string, so 47 or 49 characters, or uppercase hex, are
        // rejected.
        if (!Regex("[a-f0-9]{48}").matches(token)) {
            throw IllegalArgumentException("La invitación no es válida.")
        }
        return TutorInvitation(token)
    }
}

/**
 * Format characters such as zero-width spaces are removed first. ROOT locale keeps lowercasing
 * independent of the device language.
 */
fun normalizeGmailAddress(value: String): String = value
    .filterNot { Character.getType(it) == Character.FORMAT.toInt() }
    .trim()
    .lowercase(Locale.ROOT)

/**
 * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, giving 64 characters.
 */
fun invitationTokenDocumentId(token: String): String = MessageDigest.getInstance("SHA-256")
    .digest(token.toByteArray())
    .joinToString("") { "%02x".format(it) }
