/*
 * Remote notification flags; the defaults mean enabled, unlocked and device not registered.
 */
package com.lorrovo.rutinas.domain.repository

data class RemoteNotificationSettings(
    val enabled: Boolean = true,
    val parentalLock: Boolean = false,
    val deviceRegistered: Boolean = false,
)
