/*
 * Binds four account-area interfaces to their implementations in Hilt's singleton component, so
 * each injection of one of them receives the matching class.
 */
package com.lorrovo.rutinas.data.account

import com.lorrovo.rutinas.data.notifications.FirebaseNotificationSettingsRepository
import com.lorrovo.rutinas.domain.port.SessionProvider
import com.lorrovo.rutinas.domain.repository.AccountRepository
import com.lorrovo.rutinas.domain.repository.ContactRepository
import com.lorrovo.rutinas.domain.repository.NotificationSettingsRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The account area: the session, the account, trusted contacts and notification settings. */
@Module
@InstallIn(SingletonComponent::class)
abstract class AccountModule {
    @Binds abstract fun session(implementation: AccountSessionProvider): SessionProvider
    @Binds abstract fun account(implementation: AccountRepositoryImpl): AccountRepository
    @Binds abstract fun contacts(implementation: TrustedContactRepository): ContactRepository
    @Binds abstract fun notificationSettings(implementation: FirebaseNotificationSettingsRepository): NotificationSettingsRepository
}
