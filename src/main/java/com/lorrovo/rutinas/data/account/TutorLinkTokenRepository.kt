package com.lorrovo.rutinas.data.account

import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TutorLinkTokenRepository @Inject constructor() {
    fun parseInvitation(value: String): TutorInvitation {
        var pending = Uri.parse(value)
        // Unwrap up to three levels of redirect links
        repeat(3) {
            // Only links on this host are unwrapped. "link" wins over "continueUrl", and with
            // neither the URI stays as it is.
            if (pending.scheme == "https" && pending.host == "invitations.example") {
                val nested = pending.getQueryParameter("link")
                    ?: pending.getQueryParameter("continueUrl")
                    ?: return@repeat
                pending = Uri.parse(nested)
            }
        }
        val valid = pending.scheme == "https" &&
            pending.host == "invitations.example" &&
            pending.path == "/tutor-invitation" ||
            pending.scheme == "helpi" && pending.host == "cuenta" && pending.path == "/aceptar-tutor"
        if (!valid) {
            throw IllegalArgumentException("La invitación no es válida.")
        }
        val token = pending.getQueryParameter("token").orEmpty()
        // matches() needs the whole token to be 48 lowercase hex characters; a missing token
        // becomes "" and fails.
        if (!Regex("[a-f0-9]{48}").matches(token)) {
            throw IllegalArgumentException("La invitación no es válida.")
        }
        return TutorInvitation(token)
    }
}
