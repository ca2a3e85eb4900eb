package com.lorrovo.rutinas.data.account

/** An invitation link read by TutorLinkTokenRepository: its 48-hex-character secret token. */
data class TutorInvitation(val token: String)
