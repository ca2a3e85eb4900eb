/*
 * Refreshes the account repository; true means refresh returned without throwing.
 */
package com.lorrovo.rutinas.presentation.cuenta

private class AccountRefreshAction(private val model: AccountViewModel) {
    suspend operator fun invoke(): Boolean {
        model.repository.refresh()
        return true
    }
}
