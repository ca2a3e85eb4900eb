package com.lorrovo.rutinas.presentation

import java.net.URI

/**
 * Traduce `helpi://rutinas/ejecucion/{id}` en un identificador de rutina válido.
 */
object ExecutionDeepLink {
    fun routineId(raw: String?): String? {
        // Malformed text makes the URI constructor throw, and runCatching turns that into null.
        val uri = raw?.let { runCatching { URI(it) }.getOrNull() } ?: return null
        val segments = uri.path.orEmpty().split('/').filter(String::isNotBlank)
        if (uri.scheme != "helpi" || uri.host != "rutinas" || segments.size != 2) return null
        if (segments[0] != "ejecucion") return null
        return segments[1].takeIf(String::isNotBlank)
    }
}
