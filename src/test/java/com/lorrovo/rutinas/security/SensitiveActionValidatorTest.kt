/*
 * Exercises SensitiveActionValidatorImpl on a fresh in-memory database per test, with the lambda {
 * now } as its clock, so tests move time by assigning now instead of waiting. An assisted account
 * confirms with its tutor's password and is blocked after five misses; a tutor confirms by an
 * email link, whose resends, expiry and cancel are checked through the mails AccountStore records.
 * setUp initializes Firebase and WorkManager before it builds the session, credential store and
 * validator, which share the one database.
 */
package com.lorrovo.rutinas.security

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.AccountStore
import com.google.firebase.auth.FirebaseAuth
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.data.sync.TutorCredentialChangeOutbox
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.rutinas.security.data.EmailActionRepository
import com.lorrovo.rutinas.security.data.FirebaseSensitiveActionAuth
import com.lorrovo.rutinas.security.data.FirebaseTutorProfileStore
import com.lorrovo.rutinas.security.data.SensitiveActionPendingCleanup
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SensitiveActionValidatorTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private var now = System.currentTimeMillis()
    private lateinit var session: AccountSessionProvider
    private lateinit var credentials: TutorCredentialStore
    private lateinit var validator: SensitiveActionValidatorImpl

    @Before
    fun setUp() {
        // Guarded because a second default FirebaseApp cannot be initialized in the same process.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("YOUR_FIREBASE_PROJECT_ID").build())
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val database = Room.inMemoryDatabaseBuilder(context, RutinaDatabase::class.java).allowMainThreadQueries().build()
        session = AccountSessionProvider(context, SensitiveActionPendingCleanup(database, EmailActionRepository()))
        credentials = TutorCredentialStore(database, TutorCredentialChangeOutbox(database, session, context))
        validator = SensitiveActionValidatorImpl(session, database, credentials, EmailActionRepository(), FirebaseTutorProfileStore(), context, { now }, FirebaseSensitiveActionAuth(context))
    }

    @Test
    fun assistedPersonConfirmsWithTutorPasswordAndFiveFailuresBlockFiveMinutes() = runBlocking {
        session.update(UsuarioSesion("assisted-1", Rol.USUARIO, tutorVinculadoUid = "tutor-1"))
        credentials.replace("assisted-1", "clave-vieja")
        val handle = validator.requestValidation(SensitiveActionType.CHANGE_TUTOR_PASSWORD, "assisted-1", Rol.USUARIO)
        assertEquals(ValidationHandle.Mechanism.TUTOR_PASSWORD, handle.mechanism)
        // Misses one to four report the tries left, 4 down to 1; the fifth blocks until now + 300
        // 000 ms, five minutes.
        for (left in 4 downTo 1) assertEquals(ValidationResult.Failed(left), validator.submitTutorPassword(handle, "mala"))
        assertEquals(ValidationResult.Blocked(now + 300_000), validator.submitTutorPassword(handle, "mala"))
        // While blocked, even the right password gets the same Blocked answer.
        assertEquals(ValidationResult.Blocked(now + 300_000), validator.submitTutorPassword(handle, "clave-vieja"))
        now += 300_000
        // At exactly the block's end time the block is over and the password is accepted.
        assertEquals(ValidationResult.Success, validator.submitTutorPassword(handle, "clave-vieja"))
    }

    @Test
    fun tutorConfirmsByEmailLinkWithThreeResendsAndExpiryAndCancel() = runBlocking {
        val auth = FirebaseAuth.getInstance()
        // The tutor account is created and its email verified through the recorded link, then
        // reloaded so the user object reflects the verification.
        val user = auth.createUserWithEmailAndPassword("tutor@helpi.example", "secreto1").await().user!!
        user.sendEmailVerification().await()
        AccountStore.openLink(AccountStore.mails().last().link)
        user.reload().await()
        session.update(UsuarioSesion(user.uid, Rol.TUTOR, usuarioACargoUid = "assisted-1"))
        val handle = validator.requestValidation(SensitiveActionType.DELETE_ACCOUNT, user.uid, Rol.TUTOR)
        assertEquals(ValidationHandle.Mechanism.EMAIL_LINK, handle.mechanism)
        // Three resends are sent and a fourth is blocked; the last mail, from the third resend,
        // then completes the request.
        repeat(3) { assertEquals(EmailResendResult.Sent, validator.resendEmailLink(handle)) }
        assertTrue(validator.resendEmailLink(handle) is EmailResendResult.Blocked)
        assertEquals(ValidationResult.Success, validator.completeEmailLink(handle, AccountStore.mails().last().link))

        val expiring = validator.requestValidation(SensitiveActionType.APPROVE_TUTOR_CHANGE, user.uid, Rol.TUTOR)
        // Fifteen minutes on, the link mailed for this request has expired.
        now += 15 * 60_000
        assertEquals(ValidationResult.Expired, validator.completeEmailLink(expiring, AccountStore.mails().last().link))

        val cancelled = validator.requestValidation(SensitiveActionType.CHANGE_OWN_PASSWORD, user.uid, Rol.TUTOR)
        validator.cancel(cancelled)
        // After cancel, even the newest link reports Cancelled.
        assertEquals(ValidationResult.Cancelled, validator.completeEmailLink(cancelled, AccountStore.mails().last().link))
    }
}
