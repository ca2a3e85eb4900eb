package com.lorrovo.rutinas.domain.model

enum class EntidadSync { CUENTA, CONTACTO_CONFIANZA, CREDENCIAL_TUTOR, RUTINA, RESUMEN }
