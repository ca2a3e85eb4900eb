package com.lorrovo.rutinas.security

/** One open validation; mechanism says whether it waits for the tutor password or an email link. */
data class ValidationHandle(
    val id: String,
    val mechanism: Mechanism,
) {
    enum class Mechanism { TUTOR_PASSWORD, EMAIL_LINK }
}
