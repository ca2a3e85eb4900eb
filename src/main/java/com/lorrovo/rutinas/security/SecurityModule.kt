package com.lorrovo.rutinas.security

import com.lorrovo.rutinas.data.sync.TutorCredentialChangeEnqueuer
import com.lorrovo.rutinas.data.sync.TutorCredentialChangeOutbox
import com.lorrovo.rutinas.security.data.EmailActionRepository
import com.lorrovo.rutinas.security.data.EmailActionStore
import com.lorrovo.rutinas.security.data.FirebaseSensitiveActionAuth
import com.lorrovo.rutinas.security.data.FirebaseTutorProfileStore
import com.lorrovo.rutinas.security.data.SensitiveActionAuth
import com.lorrovo.rutinas.security.data.TutorProfileStore
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hilt bindings of sensitive-action validation and tutor credentials. */
@Module
@InstallIn(SingletonComponent::class)
abstract class SecurityModule {
    @Binds abstract fun validator(implementation: SensitiveActionValidatorImpl): SensitiveActionValidator
    @Binds abstract fun emailActions(implementation: EmailActionRepository): EmailActionStore
    @Binds abstract fun auth(implementation: FirebaseSensitiveActionAuth): SensitiveActionAuth
    @Binds abstract fun tutorProfiles(implementation: FirebaseTutorProfileStore): TutorProfileStore
    @Binds abstract fun credentialChanges(implementation: TutorCredentialChangeOutbox): TutorCredentialChangeEnqueuer
}

@Module
@InstallIn(SingletonComponent::class)
object EpochClockModule {
    @Provides fun epochClock(): EpochClock = EpochClock(System::currentTimeMillis)
}
