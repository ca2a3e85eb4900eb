package com.lorrovo.rutinas.domain.model

enum class EstadoRutina { ACTIVA, INACTIVA, ARCHIVADA }
