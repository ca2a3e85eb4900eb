package com.lorrovo.frontend.features.rutinas.data

sealed interface RutinasResult<out T> {
    /** enCacheLocal marks a value read from this device's copy instead of the server. */
    data class Success<T>(val value: T, val enCacheLocal: Boolean = false) : RutinasResult<T>
    data class Failure(val message: String) : RutinasResult<Nothing>
}
