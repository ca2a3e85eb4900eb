/*
 * Refreshes notification settings; true means the refresh call returned without throwing.
 */
package com.lorrovo.rutinas.presentation.cuenta

private class NotificationSettingsRefreshAction(private val model: AccountViewModel) {
    suspend operator fun invoke(): Boolean {
        model.notificationSettings.refresh()
        return true
    }
}
