package com.lorrovo.frontend.features.cuenta.ui

/** What a row, button or the avatar of AccountScreen asks for; title is the row's label. */
enum class AccountAction(val title: String) {
    SIGN_IN("Iniciar sesión"),
    PROFILE("Foto de perfil"),
    GENERAL("A tu manera"),
    VOICE("Voz y avisos"),
    COMPANION("Mi acompañante"),
    ACCOUNT("Privacidad y acceso"),
    CONTACTS("Personas de confianza"),
    EMERGENCY("Llamada de emergencia"),
    SIGN_OUT("Cerrar sesión"),
}
