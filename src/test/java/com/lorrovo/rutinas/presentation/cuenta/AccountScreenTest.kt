/*
 * Drives MainActivity's account tab end to end under Robolectric, finding nodes by their visible
 * text or content description, then checks what each action leaves: the screen, the started
 * intents, Room queue rows, stored preferences, Firestore documents and the mails AccountStore
 * records. The helpers build on each other: tap and type wait for their node, signUp, signIn,
 * signOut and verifyEmail chain them, and link, invite and accept pair a tutor with an assisted
 * account. Each test begins signed out on the account tab. AccountStore.create refuses an address
 * already in maps that last for the process, so each test that signs up uses addresses of its own.
 */
package com.lorrovo.rutinas.presentation.cuenta

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.AccountStore
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.rutinas.BuildConfig
import androidx.datastore.preferences.core.edit
import com.lorrovo.rutinas.data.account.GeneralPreferencesDataStore
import com.lorrovo.rutinas.data.account.accountPreferences
import com.lorrovo.rutinas.data.local.CambioPendienteEntity
import com.lorrovo.rutinas.domain.model.EntidadSync
import com.lorrovo.rutinas.domain.model.OperacionSync
import com.lorrovo.rutinas.domain.model.GeneralPreferences
import com.lorrovo.rutinas.presentation.MainActivity
import com.lorrovo.rutinas.presentation.MainThreadTestDispatcher
import com.lorrovo.rutinas.presentation.RoomOnMainThread
import com.lorrovo.stubs.NotificationBackendStub
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.lorrovo.rutinas.data.sync.AccountSyncWorker
import com.lorrovo.rutinas.data.sync.AccountWorkerDependencies
import com.lorrovo.rutinas.data.sync.SensitiveActionCleanupWorker
import com.lorrovo.rutinas.data.sync.TutorCredentialEnvelope
import com.lorrovo.rutinas.data.sync.TutorCredentialEnvelopeCodec
import com.lorrovo.rutinas.security.data.SensitiveActionValidationEntity
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPackageManager

/** The account jobs (J13 to J21) from MainActivity's tab "Cuenta", through the auth and Firestore stand-ins. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AccountScreenTest {
    /** The device has an audio output from the start (the app reads it once), so the sound preference shows. */
    @get:Rule(order = -1) val audioOutput = object : TestWatcher() {
        // Order -1 runs this before the Room and Compose rules and before @Before launches the
        // activity, so the feature is already set when the app reads it.
        override fun starting(description: Description) = ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT, true)
    }
    @get:Rule(order = 0) val room = RoomOnMainThread()
    /**
     * An empty compose rule starts no activity of its own; it finds the content of the activity
     * that ActivityScenario launches in openTheAccountTab.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule(MainThreadTestDispatcher())
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val app by lazy { ApplicationProvider.getApplicationContext<Context>() }

    @Before
    fun openTheAccountTab() {
        // Started on the port of the app's configured notification URL, before the launch, so
        // requests the app sends to that URL find a listener.
        NotificationBackendStub.start(java.net.URL(BuildConfig.NOTIFICATION_API_URL).port)
        // Robolectric's network has no capabilities until given some: the device is online.
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Drops any user the FirebaseAuth instance still holds, so the tab shows its signed-out
        // state.
        FirebaseAuth.getInstance().signOut()
        tap("Cuenta")
    }

    /** The preference store outlives the test (one per process): each test leaves it empty. */
    @After
    fun close() {
        // runBlocking waits for the clear to finish before the activity closes, so the next test
        // cannot read values this one stored.
        runBlocking(Dispatchers.IO) { app.accountPreferences.edit { it.clear() } }
        scenario.close()
    }

    /**
     * onActivity runs its block on the main thread before it returns, so found is set by the time
     * it is returned.
     */
    private fun activity(): Activity { lateinit var found: Activity; scenario.onActivity { found = it }; return found }

    /**
     * Polls for up to 15 seconds; on timeout it rethrows as an AssertionError naming the matcher
     * and listing the text of every node on screen, with the original failure as its cause.
     */
    private fun waitFor(matcher: SemanticsMatcher) = try {
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    } catch (missing: Throwable) {
        val shown = compose.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text) }
        throw AssertionError("${matcher.description} not on the screen: $shown", missing)
    }

    /**
     * A substring match, so a prefix such as "Último uso: " matches whatever follows it.
     */
    private fun see(text: String) = waitFor(hasText(text, substring = true))

    /** Taps the clickable node with this text (or matcher), the one in a dialog or menu when one is open. */
    private fun tap(text: String) = tap(hasText(text))

    /**
     * Only an enabled, clickable match counts. An open dialog or popup can leave a node with the
     * same text behind it, so a match inside one wins; otherwise, and among several, the first
     * match is used. runCatching lets the click go ahead when scrolling to the node fails, and
     * waitForIdle lets the click settle before the next step.
     */
    private fun tap(matcher: SemanticsMatcher) {
        val clickable = matcher and hasClickAction() and isEnabled()
        waitFor(clickable)
        val inDialog = clickable and (hasAnyAncestor(isDialog()) or hasAnyAncestor(isPopup()))
        val node = if (compose.onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty()) compose.onAllNodes(inDialog)[0] else compose.onAllNodes(clickable)[0]
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    /**
     * Finds an editable node whose text or content description is the label, clears it and types,
     * so a field that still holds an earlier value is replaced; onNode needs exactly one match and
     * fails if two fields carry the label.
     */
    private fun type(label: String, value: String) {
        val field = hasSetTextAction() and (hasText(label) or hasContentDescription(label))
        waitFor(field)
        compose.onNode(field).apply { performTextClearance(); performTextInput(value) }
    }

    /**
     * Every account gets the password "secreta1", which is signIn's default. An assisted account
     * also gets the security key "clave123", which the password-change test types later, while a
     * tutor account picks the tutor option instead. The second "Crear cuenta" tap submits, and the
     * wait for the welcome text means the account exists before the helper returns.
     */
    private fun signUp(name: String, email: String, tutor: Boolean) {
        tap("Iniciar sesión")
        tap("Crear cuenta")
        type("Nombre", name)
        type("Correo", email)
        type("Contraseña", "secreta1")
        if (tutor) tap("Quiero acompañar a alguien") else type("Clave de seguridad", "clave123")
        tap("Crear cuenta")
        see("Este espacio es tuyo")
    }

    /**
     * Does not wait for the outcome, so a wrong password can be checked as well; callers wait with
     * see.
     */
    private fun signIn(email: String, password: String = "secreta1") {
        tap("Iniciar sesión")
        type("Correo", email)
        type("Contraseña", password)
        tap("Entrar")
    }

    private fun signOut(allDevices: Boolean = false) {
        tap("Cerrar sesión")
        tap(if (allDevices) "Salir de todos los dispositivos" else "Salir de este dispositivo")
        see("Podés explorar sin una cuenta")
    }

    /** Opens the verification mail's link, then the app again, which refreshes the account: the verified email shows. */
    private fun verifyEmail(email: String) {
        tap("Privacidad y acceso")
        tap("Verificar correo")
        see("Te enviamos un correo de verificación.")
        // The last mail to this address is the one the tap above sent; openLink refuses a link
        // whose mode is not verifyEmail, or that is used or expired.
        AccountStore.openLink(AccountStore.mails().last { it.to == email }.link)
        scenario.recreate()
        see("Correo verificado")
        tap("Cuenta")
    }

    /**
     * Like signIn, this does not wait: callers check with see, as the invalid-number case needs.
     */
    private fun addContact(name: String, phone: String) {
        tap("Añadir persona de confianza")
        tap("Cargar manualmente")
        type("Nombre presentable", name)
        type("Teléfono móvil", phone)
        tap("Guardar")
    }

    /**
     * index counts the "Más opciones" buttons on screen in tree order, one per contact row; the
     * click has no wait, so callers first see the row.
     */
    private fun menu(index: Int, item: String) {
        compose.onAllNodes(hasContentDescription("Más opciones"))[index].performClick()
        tap(item)
    }

    /**
     * Tutor and assisted accounts both sign up; the assisted one then fails with a wrong password,
     * asks for a reset mail, and signs in with the right password while the form still holds its
     * address.
     */
    @Test
    fun signUpSignInWrongPasswordSignOutResetVerificationAndRefresh() {
        signUp("Tutora", "j13.tutora@gmail.com", tutor = true)
        see("Tutora")
        signOut()
        signUp("Ana", "j13.ana@gmail.com", tutor = false)
        signOut()
        signIn("j13.ana@gmail.com", "otra-clave")
        see("El correo o la contraseña son incorrectos.")
        tap("¿Olvidaste tu contraseña? Enviar enlace por correo")
        see("Si ese correo tiene una cuenta")
        // type clears the wrong password first; the address that signIn typed is still in its
        // field.
        type("Contraseña", "secreta1")
        tap("Entrar")
        see("Ana")
        verifyEmail("j13.ana@gmail.com")
        // Exactly two mails reached this address, the reset and then the verification, so signing
        // up sent none.
        assertEquals(listOf("resetPassword", "verifyEmail"), AccountStore.mails().filter { it.to == "j13.ana@gmail.com" }.map { it.mode })
        signOut(allDevices = true)
    }

    @Test
    fun aProfilePhotoChosenFromAFileShows() {
        signUp("Foto", "j14.foto@gmail.com", tutor = true)
        // A queued account change gives way to the new photo; the account's other queued changes stay.
        val queue = EntryPointAccessors.fromApplication(app, AccountWorkerDependencies::class.java).database().cambioPendienteDao()
        // listarPara is later asked for this same owner key, "user:" plus the uid, so both rows
        // inserted below belong to the signed-in account.
        val owner = "user:${FirebaseAuth.getInstance().currentUser!!.uid}"
        runBlocking(Dispatchers.IO) {
            // One change per entity, its id taken from the entity name, with an empty JSON body.
            for (entidad in listOf(EntidadSync.CUENTA, EntidadSync.CONTACTO_CONFIANZA)) queue.encolar(CambioPendienteEntity(entidad.name, entidad, owner, OperacionSync.UPSERT, "{}", Instant.now()))
        }
        // The avatar has no text, so it is found by the label of its click action.
        tap(SemanticsMatcher("avatar") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "Cambiar foto de perfil" })
        tap("F")
        // The result hands back a file Uri, so a real 8×8 PNG is written at that path first.
        val image = File(activity().cacheDir, "elegida.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val shadow = shadowOf(activity())
        // The picker request the app started; receiveResult answers it as if the user had chosen
        // the file.
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitFor(hasContentDescription("Cambiar foto de perfil"))
        tap("Cuenta")
        waitFor(hasContentDescription("Foto de perfil"))
        // Of the two rows queued above, only CONTACTO_CONFIANZA is left.
        assertEquals(listOf(EntidadSync.CONTACTO_CONFIANZA), runBlocking(Dispatchers.IO) { queue.listarPara(listOf(owner)) }.map { it.entidad })
    }

    /**
     * Runs signed out throughout: the first contact added shows as primary, and menu index 1 acts
     * on the second row.
     */
    @Test
    fun contactsAddEditPrimaryDeleteInvalidPhoneAndPhoneBookPick() {
        tap("Ver contactos")
        addContact("Ana", "+54 11 1234 5678")
        see("Contacto principal")
        addContact("Beto", "+541187654321")
        see("Beto")
        menu(1, "Editar")
        type("Nombre presentable", "Beto Pérez")
        tap("Guardar")
        see("Beto Pérez")
        menu(1, "Marcar como contacto principal")
        // The first number was typed with spaces; this waits until it shows without them, after
        // the primary change, before index 0 is used.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("+541112345678")).fetchSemanticsNodes().isNotEmpty() }
        menu(0, "Eliminar")
        see("Contacto eliminado.")
        // A number with no country code is refused with the message below, and Cancelar leaves the
        // form without saving a row.
        addContact("Sin código", "11 1234")
        see("Incluí el código de país, por ejemplo +54.")
        tap("Cancelar")

        // Any query the app makes on the contacts authority now reaches PhoneBook, which answers
        // with its one row.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", PhoneBook())
        tap("Añadir persona de confianza")
        tap("Elegir desde la agenda")
        val shadow = shadowOf(activity())
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        // PhoneBook ignores the Uri, so the id at its end only has to look like a picked phone
        // row.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/phones/7")))
        see("Carla")
        tap("Guardar")
        // Two rows: two were added, one was deleted, the refused one was never saved, and the
        // picked contact was added.
        compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("Más opciones")).fetchSemanticsNodes().size == 2 }
    }

    /**
     * The dialer opens with the primary's number first. "Último uso" must stop reading "nunca"
     * once the call is recorded, and the next button then dials the second contact.
     */
    @Test
    fun emergencyCallOpensTheDialerForThePrimaryThenTheNextAndIsRecorded() {
        signUp("Emma", "j16.emma@gmail.com", tutor = false)
        tap("Ver contactos")
        addContact("Ana", "+541112345678")
        see("Contacto principal")
        addContact("Beto", "+541187654321")
        see("Beto")
        tap("Cuenta")
        tap("Llamada de emergencia")
        tap("Llamar ahora")
        val shadow = shadowOf(activity())
        // ACTION_DIAL only opens the dialer with the number filled in; the intent's data is the
        // tel: Uri of the primary contact.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+541112345678"), shadow.nextStartedActivity.let { listOf(it.action, it.dataString) })
        see("Último uso: ")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Último uso: nunca")).fetchSemanticsNodes().isEmpty() }
        tap("Llamar al siguiente: Beto")
        assertEquals("tel:+541187654321", shadow.nextStartedActivity.dataString)
    }

    @Test
    fun eachGeneralPreferenceIsStoredAndTheScreensFollowIt() {
        // Runs the GetTextLayoutResult semantics action on the label, which adds its layout to the
        // list; single() insists on exactly one, and the font size comes from that layout's style.
        fun letterSize() = mutableListOf<TextLayoutResult>().also { compose.onNode(hasText("Tamaño de letra")).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { get -> get(it) } }.single().layoutInput.style.fontSize
        val idle = hasContentDescription("Volver a Cuenta") and isEnabled()
        tap("A tu manera")
        val standard = letterSize()
        for (choice in listOf("Tema oscuro", "Blanco", "Bajo estímulo", "Grande", "Leer los pasos en voz alta")) { tap(choice); waitFor(idle) }
        // "Grande" scales the letter by 1.2, so a label at 16.sp would read 19.2.sp.
        assertEquals(standard * 1.2f, letterSize())
        tap("Cuenta")
        tap("Voz y avisos")
        for (choice in listOf("Notificaciones de rutinas", "Sonido de avisos", "Vibración")) { tap(choice); waitFor(idle) }
        val stored = runBlocking(Dispatchers.IO) { GeneralPreferencesDataStore(app).preferences.first() }
        assertEquals(GeneralPreferences(GeneralPreferences.Theme.LIGHT, false, false, true, true, 1.2f, true, GeneralPreferences.PictogramBackground.WHITE), stored)
        // Low stimulus: the routines list shows a routine's initial instead of its pictogram.
        tap("Rutinas")
        see("Higiene")
        // The routines list scrolls by index and may not hold this row yet, so it is scrolled into
        // view before the check.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Antes de dormir"))
        // One merged node must carry both the routine name and the letter, so the A belongs to
        // that row.
        waitFor(hasText("Antes de dormir") and hasText("A"))
    }

    /**
     * Ana (assisted) and Tito (tutor) sign up and verify their emails; Tito invites Ana (after [invitedBefore], whose link
     * this returns), who accepts; Ana stays signed in.
     */
    private fun link(tag: String, invitedBefore: String? = null): String? {
        signUp("Ana", "$tag.ana@gmail.com", tutor = false)
        verifyEmail("$tag.ana@gmail.com")
        signOut()
        signUp("Tito", "$tag.tito@gmail.com", tutor = true)
        verifyEmail("$tag.tito@gmail.com")
        tap("Mi acompañante")
        // Sent before the invitation to the assisted account, so the test can try this link once a
        // later invitation exists.
        val earlier = invitedBefore?.let { invite(it) }
        val link = invite("$tag.ana@gmail.com")
        tap("Cuenta")
        signOut()
        signIn("$tag.ana@gmail.com")
        see("Ana")
        accept(link)
        see("Tutor: Tito")
        return earlier
    }

    private fun accept(link: String) {
        tap("Mi acompañante")
        tap("Aceptar")
        type("Enlace de invitación", link)
        // The first Aceptar opens the dialog; this one is limited to the dialog so it cannot hit
        // the Aceptar on the screen behind it.
        tap(hasText("Aceptar") and hasAnyAncestor(isDialog()))
    }

    private fun invite(email: String): String {
        tap("Invitar")
        type("Gmail de la persona asistida", email)
        tap("Crear enlace")
        val shown = hasText("https://", substring = true) and hasAnyAncestor(isDialog())
        waitFor(shown)
        val link = compose.onAllNodes(shown).fetchSemanticsNodes().first().config[SemanticsProperties.Text].first().text
        tap("Listo")
        return link
    }

    @Test
    fun tutorInvitesTheAssistedPersonWhoAcceptsThenNotificationsTheLinkAndRoutinePermission() {
        // A second assisted account is made first; link sends it the tutor's earlier invitation
        // and returns that link.
        signUp("Bea", "j19.bea@gmail.com", tutor = false)
        verifyEmail("j19.bea@gmail.com")
        signOut()
        // !! holds because invitedBefore is given, so link returns the earlier invitation's link.
        val toBea = link("j19", invitedBefore = "j19.bea@gmail.com")!!
        // Still signed in as the linked assisted account, on its companion screen, it sends a
        // request that the tutor rejects below.
        tap("Solicitar")
        see("Solicitud enviada al tutor actual.")
        tap("Cuenta")
        signOut()
        // Tito's earlier invitation, to Bea, no longer links anyone once a later one is out.
        signIn("j19.bea@gmail.com")
        see("Bea")
        accept(toBea)
        see("La invitación no está disponible para esta cuenta.")
        tap("Cuenta")
        signOut()

        signIn("j19.tito@gmail.com")
        see("Tito")
        tap("Mi acompañante")
        see("Ana")
        tap("Rechazar")
        see("Solicitud rechazada. El vínculo se conserva.")
        tap(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))
        see("La persona asistida ya puede crear y editar rutinas.")
        tap("Cuenta")
        tap("Voz y avisos")
        tap(hasContentDescription("Avisos para la persona asistida"))
        tap(hasContentDescription("Control parental"))
        tap("Cuenta")
        signOut()

        signIn("j19.ana@gmail.com")
        see("Ana")
        val assisted = FirebaseAuth.getInstance().currentUser!!.uid
        tap("Voz y avisos")
        see("Tu tutor administra estos avisos.")
        val user = FirebaseFirestore.getInstance().collection("usuarios").document(assisted)
        // The two toggles the tutor tapped show up in the "default" settings document:
        // notifications off and parental lock on.
        val settings = runBlocking { user.collection("notification_settings").document("default").get().await() }
        assertEquals(listOf(false, true), listOf(settings.getBoolean("enabled"), settings.getBoolean("parentalLock")))
        // While the assisted account is signed in, at least one device document exists under it.
        assertTrue(runBlocking { user.collection("notification_devices").get().await() }.documents.isNotEmpty())
        tap("Cuenta")
        tap("Mi acompañante")
        tap("Revocar")
        see("Tu tutor puede compartirte un enlace")
        // Signing out unregisters this device from the backend.
        tap("Cuenta")
        signOut()
        assertTrue(runBlocking { user.collection("notification_devices").get().await() }.documents.isEmpty())
    }

    @Test
    fun tutorPasswordChangeReachesTheTutorAndTutorActionsByEmailLinkEndInTheBackendRefusal() {
        link("j20")
        tap("Cuenta")
        tap("Privacidad y acceso")
        tap("Cambiar contraseña")
        tap("Clave de seguridad")
        // clave123 is the security key that signUp gives every assisted account.
        type("Clave de seguridad", "clave123")
        type("Nueva contraseña", "clave456")
        tap("Confirmar")
        see("Cambio confirmado.")

        // J21: the queued change goes up as an envelope that only the tutor's key opens.
        val app = activity().application
        val dependencies = EntryPointAccessors.fromApplication(app, AccountWorkerDependencies::class.java)
        val assisted = dependencies.session().usuarioActual()!!
        // doWork runs the sync directly, without WorkManager scheduling, and must return success.
        assertEquals(ListenableWorker.Result.success(), runBlocking(Dispatchers.IO) { TestListenableWorkerBuilder<AccountSyncWorker>(app).build().doWork() })
        // single() requires exactly one uploaded envelope for the one queued change.
        val uploaded = runBlocking {
            FirebaseFirestore.getInstance().collection("usuarios").document(assisted.uid).collection("tutor_credentials").get().await()
        }.documents.single()
        // Decrypting with the tutor's private key, looked up by the tutor's uid, must give back
        // the password stored locally for the assisted account.
        val opened = TutorCredentialEnvelopeCodec.decrypt(
            TutorCredentialEnvelope.fromFirestore(uploaded.data!!), dependencies.credentialKeyStore().privateKey(assisted.tutorVinculadoUid!!),
        )
        assertEquals(runBlocking(Dispatchers.IO) { dependencies.database().tutorPasswordDao().get(assisted.uid) }, opened)

        // A forgotten security key: the link goes to the tutor's verified mail, and the next action takes the new key.
        for ((choice, key) in listOf("Olvidé la clave de seguridad" to null, "Clave de seguridad" to "clave789")) {
            tap("Cambiar contraseña")
            tap(choice)
            if (key == null) {
                see("Enlace del correo")
                // The newest mail to the tutor's address is the one the forgotten-key choice just
                // sent.
                type("Enlace del correo", AccountStore.mails().last { it.to == "j20.tito@gmail.com" }.link)
            } else type("Clave de seguridad", key)
            type("Nueva contraseña", "clave789")
            tap("Confirmar")
            see("Cambio confirmado.")
        }

        tap("Cuenta")
        signOut()
        signIn("j20.tito@gmail.com")
        see("Tito")
        // J21 after a reinstall: the tutor's new key opens none of the earlier envelopes, and the sync still ends.
        app.getSharedPreferences("tutor_credential_keys", Context.MODE_PRIVATE).edit().clear().commit()
        assertEquals(ListenableWorker.Result.success(), runBlocking(Dispatchers.IO) { TestListenableWorkerBuilder<AccountSyncWorker>(app).build().doWork() })
        // Both actions ask the tutor for a mailed link, and even with that link they end in the
        // refusal message; Cancelar and Cuenta go back before the next action.
        for ((row, action) in listOf("Privacidad y acceso" to "Eliminar cuenta", "Mi acompañante" to "Aprobar")) {
            tap(row)
            tap(action)
            see("Enlace del correo")
            type("Enlace del correo", AccountStore.mails().last { it.to == "j20.tito@gmail.com" }.link)
            tap("Confirmar")
            see("Esta acción todavía no cuenta con la verificación de seguridad necesaria.")
            tap("Cancelar")
            tap("Cuenta")
        }
    }

    @Test
    fun theCleanupWorkerRemovesExpiredValidations() {
        val app = activity().application
        val validations = EntryPointAccessors.fromApplication(app, AccountWorkerDependencies::class.java).database().sensitiveActionValidationDao()
        val now = System.currentTimeMillis()
        // Created 20 minutes ago and expired 5 minutes ago; its copy below keeps the rest of the
        // fields but expires one minute from now.
        val expired = SensitiveActionValidationEntity("expired", "DELETE_ACCOUNT", "a", "a", "CANCELLED", createdAt = now - 20 * 60_000, expiresAt = now - 5 * 60_000)
        runBlocking(Dispatchers.IO) { validations.save(expired); validations.save(expired.copy(requestId = "current", expiresAt = now + 60_000)) }
        assertEquals(ListenableWorker.Result.success(), runBlocking(Dispatchers.IO) { TestListenableWorkerBuilder<SensitiveActionCleanupWorker>(app).build().doWork() })
        // Only the expired row is gone: get gives null for it, while the current row still reads
        // back.
        assertEquals(listOf(null, "current"), runBlocking(Dispatchers.IO) { listOf(validations.get("expired"), validations.get("current")?.requestId) })
    }

    /** The phone book: one contact, as the contacts provider gives a picked phone row. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the Uri, projection, selection and order: every query gets the same single row
         * with display name and number columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply { addRow(arrayOf("Carla", "+54 11 5555 0000")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
