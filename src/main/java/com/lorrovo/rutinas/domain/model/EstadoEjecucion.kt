package com.lorrovo.rutinas.domain.model

enum class EstadoEjecucion { EN_CURSO, PAUSADA, FINALIZADA }
