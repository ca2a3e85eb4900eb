/*
 * Asks the notification settings source to register the current device.
 */
package com.lorrovo.rutinas.presentation.cuenta

internal class DeviceRegistrationAction(private val model: AccountViewModel) {
    suspend operator fun invoke() {
        model.notificationSettings.registerCurrentDevice()
    }
}
