/*
 * Wraps a suspending block so that each invoke runs it once.
 */
package com.lorrovo.rutinas.presentation.cuenta

private class AccountWorkBlock(private val block: suspend () -> Unit) {
    suspend operator fun invoke() {
        block()
    }
}
