/*
 * Gathers account, contacts, preferences, notification settings and transient messages into one
 * immutable value; every field has a default, so a bare constructor call yields a guest session
 * with no messages, nothing busy and no pending validation.
 */
package com.lorrovo.rutinas.presentation.cuenta

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.model.ContactBook
import com.lorrovo.rutinas.domain.model.GeneralPreferences
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.repository.RemoteNotificationSettings
import com.lorrovo.rutinas.security.SensitiveActionType
import com.lorrovo.rutinas.security.ValidationHandle

/**
 * As a data class it is updated through copy, which keeps every field not named;
 * remoteNotifications and notificationSettings share a type but stay independent, each defaulting
 * to its own fresh instance.
 */
data class AccountUiState(
    val account: AccountData = AccountData("guest:local", ModoSesion.INVITADO),
    val contacts: ContactBook = ContactBook(),
    val preferences: GeneralPreferences = GeneralPreferences(),
    val remoteNotifications: RemoteNotificationSettings = RemoteNotificationSettings(),
    val message: String? = null,
    val authError: String? = null,
    val authNotice: String? = null,
    val authSuccess: Int = 0,
    val refreshNotice: String? = null,
    val busy: Boolean = false,
    val validation: ValidationHandle? = null,
    val action: SensitiveActionType? = null,
    val invitation: String? = null,
    val notificationSettings: RemoteNotificationSettings = RemoteNotificationSettings(),
    val recoveryNotice: String? = null,
    val refreshError: String? = null,
)
