/*
 * Builds the next AccountUiState by copying the current one and replacing the account, contacts,
 * preferences and notification settings with the latest inputs.
 */
package com.lorrovo.rutinas.presentation.cuenta

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.model.ContactBook
import com.lorrovo.rutinas.domain.model.GeneralPreferences
import com.lorrovo.rutinas.domain.repository.RemoteNotificationSettings

internal class AccountStateCombiner {
    suspend operator fun invoke(
        pair: Pair<AccountData, ContactBook>,
        preferences: GeneralPreferences,
        settings: RemoteNotificationSettings,
        state: AccountUiState
    ): AccountUiState {
        val (account, contactBook) = pair
        // Fields not named here keep their values from the passed-in state.
        return state.copy(
            account = account,
            contacts = contactBook,
            preferences = preferences,
            notificationSettings = settings
        )
    }
}
