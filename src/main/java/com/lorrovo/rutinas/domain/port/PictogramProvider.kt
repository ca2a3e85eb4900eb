package com.lorrovo.rutinas.domain.port

interface PictogramProvider {
    /** Null when the reference names no known pictogram. */
    suspend fun resolve(ref: String): PictogramResource?
}
