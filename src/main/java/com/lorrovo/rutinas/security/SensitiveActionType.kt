package com.lorrovo.rutinas.security

enum class SensitiveActionType {
    CHANGE_OWN_PASSWORD,
    CHANGE_TUTOR_PASSWORD,
    RECOVER_TUTOR_PASSWORD,
    DELETE_ACCOUNT,
    APPROVE_TUTOR_CHANGE,
}
