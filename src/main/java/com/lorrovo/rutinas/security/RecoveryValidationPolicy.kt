package com.lorrovo.rutinas.security

/**
 * A tutor-password recovery stays valid only while the same user is signed in and is still linked
 * to the tutor the link was sent to.
 */
object RecoveryValidationPolicy {
    fun canContinue(
        actorUid: String,
        sessionUid: String?,
        tutorUid: String?,
        sessionTutorUid: String?,
    ): Boolean = sessionUid == actorUid && tutorUid != null && sessionTutorUid == tutorUid
}
