package com.lorrovo.rutinas.presentation.cuenta

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.AccountStore
import com.lorrovo.rutinas.data.account.AccountRepositoryImpl
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.account.GeneralPreferencesDataStore
import com.lorrovo.rutinas.data.account.NativeTutorInvitations
import com.lorrovo.rutinas.data.account.TrustedContactRepository
import com.lorrovo.rutinas.data.account.TutorLinkTokenRepository
import com.lorrovo.rutinas.data.backend.HelpiBackendClient
import com.lorrovo.rutinas.data.backend.NotificationApiClient
import com.lorrovo.rutinas.data.local.RutinaDatabase
import com.lorrovo.rutinas.data.notifications.FirebaseNotificationSettingsRepository
import com.lorrovo.rutinas.data.notifications.NotificationDeviceRegistration
import com.lorrovo.rutinas.data.sync.FirebaseTutorCredentialKeyRepository
import com.lorrovo.rutinas.data.sync.TutorCredentialChangeOutbox
import com.lorrovo.rutinas.data.sync.TutorCredentialKeyStore
import com.lorrovo.rutinas.domain.model.GeneralPreferences
import com.lorrovo.rutinas.domain.model.TrustedContact
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.usecase.AccountSensitiveActions
import com.lorrovo.rutinas.security.SensitiveActionValidatorImpl
import com.lorrovo.rutinas.security.TutorCredentialStore
import com.lorrovo.rutinas.security.data.EmailActionRepository
import com.lorrovo.rutinas.security.data.FirebaseSensitiveActionAuth
import com.lorrovo.rutinas.security.data.FirebaseTutorProfileStore
import com.lorrovo.rutinas.security.data.SensitiveActionPendingCleanup
import com.lorrovo.stubs.NotificationBackendStub
import java.io.File
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The account jobs through AccountViewModel over the program's own repositories and the stand-ins. */
@RunWith(AndroidJUnit4::class)
class AccountViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var database: RutinaDatabase
    private lateinit var session: AccountSessionProvider
    private lateinit var model: AccountViewModel

    @Before
    fun setUp() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("YOUR_FIREBASE_PROJECT_ID").build())
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        NotificationBackendStub.start(18443)
        database = Room.inMemoryDatabaseBuilder(context, RutinaDatabase::class.java).build()
        session = AccountSessionProvider(context, SensitiveActionPendingCleanup(database, EmailActionRepository()))
        val credentials = TutorCredentialStore(database, TutorCredentialChangeOutbox(database, session, context))
        val devices = NotificationDeviceRegistration(context, session, NotificationApiClient())
        val repository = AccountRepositoryImpl(
            session, database, credentials, TutorLinkTokenRepository(), NativeTutorInvitations(), HelpiBackendClient(), devices,
            FirebaseTutorCredentialKeyRepository(TutorCredentialKeyStore(context)), context,
        )
        val validator = SensitiveActionValidatorImpl(
            session, database, credentials, EmailActionRepository(), FirebaseTutorProfileStore(), context,
            { System.currentTimeMillis() }, FirebaseSensitiveActionAuth(context),
        )
        model = AccountViewModel(
            repository, TrustedContactRepository(database, session, context), GeneralPreferencesDataStore(context), validator,
            AccountSensitiveActions(repository, EmailActionRepository()), FirebaseNotificationSettingsRepository(session, devices),
        )
        model.viewModelScope.launch { model.state.collect {} }
    }

    /** Runs the main looper until the state matches and no operation is running. */
    private fun await(check: (AccountUiState) -> Boolean): AccountUiState {
        repeat(1_000) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = model.state.value
            if (!state.busy && check(state)) return state
            Thread.sleep(10)
        }
        error("Not reached: ${model.state.value}")
    }

    private fun signUp(name: String, email: String, role: Rol, tutorPassword: String = "") {
        val before = model.state.value.authSuccess
        model.register(name, email, "secreta1", role, tutorPassword)
        await { it.authSuccess == before + 1 && it.account.session != null }
    }

    @Test
    fun signUpSignInSignOutResetVerificationAndRefresh() {
        signUp("Tutora", "tutora@gmail.com", Rol.TUTOR)
        assertEquals(Rol.TUTOR, await { it.account.displayName == "Tutora" }.account.session?.rol)
        model.logout(false)
        await { it.account.session == null }

        signUp("Ana", "ana@gmail.com", Rol.USUARIO, tutorPassword = "clave123")
        val uid = model.state.value.account.session!!.uid
        assertNotNull(kotlinx.coroutines.runBlocking { database.tutorPasswordDao().get(uid) })
        model.logout(false)
        await { it.account.session == null }

        model.signIn("ana@gmail.com", "otra-clave")
        assertEquals("El correo o la contraseña son incorrectos.", await { it.authError != null }.authError)
        model.signIn("ana@gmail.com", "secreta1")
        await { it.account.session?.uid == uid }

        model.sendPasswordReset("ana@gmail.com")
        await { it.recoveryNotice != null }
        model.verifyEmail()
        await { it.message == "Te enviamos un correo de verificación." }
        val mails = AccountStore.mails().filter { it.to == "ana@gmail.com" }
        assertEquals(2, mails.size)
        // The verification link opened, a refresh brings the verified email into the account.
        AccountStore.openLink(mails.last().link)
        model.refresh()
        val state = await { it.account.emailVerified }
        assertEquals("ana@gmail.com", state.account.email)
        assertNull(state.refreshError)
        model.logout(true)
        await { it.account.session == null }
    }

    @Test
    fun profilePhotoFromAFileIsStoredForTheAccount() {
        signUp("Foto", "foto@gmail.com", Rol.TUTOR)
        val image = File(context.cacheDir, "elegida.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        model.setPhoto(Uri.fromFile(image).toString())
        val path = await { it.account.localPhotoPath != null }.account.localPhotoPath!!
        assertTrue(File(path).readBytes().contentEquals(image.readBytes()))
    }

    @Test
    fun contactsAddEditPrimaryDeleteAndAnInvalidPhoneRefused() {
        signUp("Contactos", "contactos@gmail.com", Rol.USUARIO, tutorPassword = "clave123")
        model.saveContact(TrustedContact("a", "Ana", "+54 11 1234 5678", assignedAt = 1))
        await { it.contacts.contacts.size == 1 }
        model.saveContact(TrustedContact("b", "Beto", "+541187654321", assignedAt = 2))
        await { it.contacts.contacts.size == 2 }
        model.saveContact(TrustedContact("b", "Beto Pérez", "+541187654321", assignedAt = 2))
        await { it.contacts.contacts.any { c -> c.name == "Beto Pérez" } }
        model.selectPrimary("b")
        var book = await { it.contacts.contacts.any { c -> c.isPrimary && c.id == "b" } }.contacts
        assertEquals(listOf("+541112345678", "Beto Pérez"), listOf(book.contacts[0].phone, book.contacts[1].name))
        model.deleteContact("b")
        book = await { it.contacts.contacts.size == 1 }.contacts
        assertTrue(book.contacts.single().isPrimary)
        model.saveContact(TrustedContact("c", "Sin código", "11 1234"))
        assertEquals("Incluí el código de país, por ejemplo +54.", await { it.message != "Contacto guardado." && it.message != null }.message)
    }

    @Test
    fun emergencyCallIsRecordedAndGeneralPreferencesAreStored() {
        model.recordCall()
        assertNotNull(await { it.account.lastEmergencyCallAt != null }.account.lastEmergencyCallAt)
        model.theme(false)
        await { it.preferences.theme == GeneralPreferences.Theme.LIGHT }
        model.lowStimulus(true)
        await { it.preferences.lowStimulusEnabled }
        model.readingScale(1.2f)
        await { it.preferences.readingScale == 1.2f }
        model.autoReadSteps(true)
        await { it.preferences.autoReadStepsEnabled }
        model.pictogramBackground(GeneralPreferences.PictogramBackground.WHITE)
        val preferences = await { it.preferences.pictogramBackground == GeneralPreferences.PictogramBackground.WHITE }.preferences
        assertEquals(listOf(true, 1.2f, true), listOf(preferences.lowStimulusEnabled, preferences.readingScale, preferences.autoReadStepsEnabled))
    }

    @Test
    fun tutorInvitesTheAssistedPersonWhoAcceptsAndTheLinkIsManaged() {
        signUp("Ana", "asistida@gmail.com", Rol.USUARIO, tutorPassword = "clave123")
        model.verifyEmail()
        await { it.message != null }
        AccountStore.mails().filter { it.to == "asistida@gmail.com" }.forEach { AccountStore.openLink(it.link) }
        model.logout(false)
        await { it.account.session == null }
        signUp("Tito", "tito@gmail.com", Rol.TUTOR)
        model.verifyEmail()
        await { it.message != null }
        AccountStore.openLink(AccountStore.mails().last { it.to == "tito@gmail.com" }.link)
        model.invitation("asistida@gmail.com")
        val link = await { it.invitation != null }.invitation!!
        model.logout(false)
        await { it.account.session == null }

        model.signIn("asistida@gmail.com", "secreta1")
        await { it.account.session != null }
        model.acceptInvitation(link)
        val assisted = await { it.account.session?.tutorVinculadoUid != null }
        assertEquals("Tito", assisted.account.linkedName)
        model.requestTutorChange()
        await { it.message == "Solicitud enviada al tutor actual." }
        model.logout(false)
        await { it.account.session == null }

        model.signIn("tito@gmail.com", "secreta1")
        await { it.account.session?.usuarioACargoUid != null }
        model.rejectTutorChange()
        await { it.message == "Solicitud rechazada. El vínculo se conserva." }
        model.assistedRoutineCreationAllowed(true)
        assertTrue(await { it.account.session?.puedeCrearRutinas == true }.account.session!!.puedeCrearRutinas)
    }
}
