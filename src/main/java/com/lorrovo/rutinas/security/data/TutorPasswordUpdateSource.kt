package com.lorrovo.rutinas.security.data

/** Who last set the tutor password: the assisted person or the tutor. */
enum class TutorPasswordUpdateSource { USUARIO, TUTOR }
