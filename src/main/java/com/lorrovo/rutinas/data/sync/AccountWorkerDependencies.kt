package com.lorrovo.rutinas.data.sync

import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.domain.port.SessionProvider
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** What AccountSyncWorker takes from the app's Hilt graph. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AccountWorkerDependencies {
    fun session(): SessionProvider
    fun database(): RutinaDatabase
    fun credentialKeys(): FirebaseTutorCredentialKeyRepository
    fun credentialKeyStore(): TutorCredentialKeyStore
}
