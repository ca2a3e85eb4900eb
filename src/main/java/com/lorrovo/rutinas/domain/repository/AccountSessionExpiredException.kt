package com.lorrovo.rutinas.domain.repository

/** The session was revoked or its credentials stopped being valid; the user must sign in again. */
class AccountSessionExpiredException(cause: Throwable) :
    Exception("Tu sesión venció. Volvé a ingresar.", cause)
