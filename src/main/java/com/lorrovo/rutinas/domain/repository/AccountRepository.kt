/*
 * Declares the account operations the app relies on: observers collect account as a Flow of
 * AccountData, and the suspend calls cover registration, sign-in, logout, email verification, the
 * tutor link and invitations, password changes, and deletion. Only createInvitation and
 * deleteAccount return a result; every other call returns nothing.
 */
package com.lorrovo.rutinas.domain.repository

import com.lorrovo.rutinas.domain.model.AccountData
import com.lorrovo.rutinas.domain.port.Rol
import kotlinx.coroutines.flow.Flow

interface AccountRepository {
    val account: Flow<AccountData>
    suspend fun refresh()
    suspend fun register(
        name: String,
        email: String,
        password: String,
        role: Rol,
        tutorPassword: String,
    )
    suspend fun signIn(
        email: String,
        password: String,
    )
    suspend fun logout(allDevices: Boolean)
    suspend fun verifyEmail()
    suspend fun sendPasswordReset(email: String)
    suspend fun setPhoto(uri: String)
    suspend fun createInvitation(tutorEmail: String): String
    suspend fun acceptInvitation(code: String)
    suspend fun revokeTutor()
    suspend fun changeTutorPassword(password: String)
    /**
     * The default implementation drops targetAccountId and delegates to changeTutorPassword, so an
     * implementation must override this method to act on a specific account.
     */
    suspend fun changeTutorPasswordFor(
        password: String,
        targetAccountId: String,
    ) = changeTutorPassword(password)
    suspend fun changeOwnPassword(password: String)
    suspend fun setAssistedRoutineCreationAllowed(allowed: Boolean)
    suspend fun requestTutorChange()
    suspend fun resolveTutorChange(approve: Boolean)
    suspend fun recordEmergencyCall()
    suspend fun deleteAccount(): Boolean
}
