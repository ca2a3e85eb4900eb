package com.lorrovo.rutinas.security

/** Wall-clock time in epoch milliseconds. */
fun interface EpochClock {
    fun now(): Long
}
