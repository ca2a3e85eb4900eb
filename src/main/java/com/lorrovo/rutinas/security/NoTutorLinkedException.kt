package com.lorrovo.rutinas.security

/** Recovering the tutor password needs a linked tutor. */
class NoTutorLinkedException : Exception("No hay un tutor vinculado a esta cuenta.")
