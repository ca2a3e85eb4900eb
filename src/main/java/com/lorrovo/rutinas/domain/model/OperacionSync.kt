package com.lorrovo.rutinas.domain.model

enum class OperacionSync { UPSERT, DELETE }
