/*
 * Hosts the routines UI in Compose. Injected account services, an execution manager built once per
 * creation, and a routines repository built per session feed RutinasNavigation inside a theme
 * driven by general preferences. read parses each incoming intent, at creation and through
 * onNewIntent, into notification and link state. Because that is Compose state, a new intent
 * re-renders navigation with the new destination without recreating the activity. Each emission
 * from sessionProvider.changes rebuilds the session adapter and, through it, the repository.
 */
package com.lorrovo.rutinas.presentation

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.frontend.core.network.ConnectivityMonitor
import com.lorrovo.frontend.features.rutinas.data.EjecucionManager
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.local.RoomProvider
import com.lorrovo.frontend.features.rutinas.data.remote.FirestoreRestMutations
import com.lorrovo.frontend.features.rutinas.data.templates.RoutineTemplateCatalog
import com.lorrovo.frontend.app.RutinasNavigation
import com.lorrovo.frontend.features.cuenta.ui.AccountAction
import com.lorrovo.frontend.core.design.HelpiPictogramDark
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.account.GeneralPreferencesDataStore
import com.lorrovo.rutinas.data.notifications.NotificationPayload
import com.lorrovo.rutinas.data.notifications.NotificationRegistrationWorker
import com.lorrovo.rutinas.data.notifications.RoutineApiMutations
import com.lorrovo.rutinas.data.port.LocalStepHelp
import com.lorrovo.rutinas.domain.model.GeneralPreferences
import com.lorrovo.rutinas.domain.repository.AccountRepository
import com.lorrovo.rutinas.integration.FrontendSessionAdapter
import com.lorrovo.rutinas.presentation.cuenta.AccountContent
import com.lorrovo.rutinas.presentation.theme.HelpiRutinasTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The app's only activity: the routines shell, opened from the launcher, from a notification
 * (extra `notification_data`) or from a link (`intent.data`).
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Supplies the session flow that keys the adapter, and the uid that NotificationPayload.parse
     * receives.
     */
    @Inject lateinit var sessionProvider: AccountSessionProvider
    @Inject lateinit var preferencesStore: GeneralPreferencesDataStore
    @Inject lateinit var stepHelp: LocalStepHelp
    @Inject lateinit var routineApiMutations: RoutineApiMutations
    @Inject lateinit var accountRepository: AccountRepository

    /**
     * Compose state: a write from read during onNewIntent recomposes RutinasNavigation with the
     * new payload; null means no notification.
     */
    private var notification by mutableStateOf<NotificationPayload?>(null)
    /**
     * Data URI string of the last intent, handed to navigation as accountLink; null when that
     * intent had none.
     */
    private var link by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, where Hilt fills the injected fields; read needs
        // sessionProvider already set.
        read(intent)
        // The database and the execution manager are built outside setContent, so recompositions
        // reuse them; the manager gets its own adapter instance, not the one remembered per
        // session below.
        val database = RoomProvider.get(this)
        val executionManager = EjecucionManager(database.ejecucionDao(), FrontendSessionAdapter(sessionProvider)) {
            // Callback handed to EjecucionManager; each call queues NotificationRegistrationWorker
            // on the application context.
            NotificationRegistrationWorker.enqueue(applicationContext)
        }
        setContent {
            val user by sessionProvider.changes.collectAsState()
            // A default GeneralPreferences() styles the first frame until the store emits.
            val preferences by preferencesStore.preferences.collectAsState(initial = GeneralPreferences())
            // Null until the first account emission, so displayName starts out null.
            val account by accountRepository.account.collectAsState(initial = null)
            // A new adapter for each session change recomposes the shell, so it follows sign-in and sign-out.
            val session = remember(user) { FrontendSessionAdapter(sessionProvider) }
            // Keyed on session, so each sign-in or sign-out builds a fresh repository with a new
            // ConnectivityMonitor and template catalog, while the Room database stays shared.
            val repository = remember(session) {
                RutinasRepository(
                    database = database,
                    firestore = FirebaseFirestore.getInstance(),
                    mutations = FirestoreRestMutations(notificationApi = routineApiMutations),
                    session = session,
                    connectivity = ConnectivityMonitor(applicationContext),
                    templates = RoutineTemplateCatalog(applicationContext),
                )
            }
            // Example: a pictogramBackground of BLACK gives HelpiPictogramDark, and any other
            // value gives white.
            HelpiRutinasTheme(
                darkTheme = preferences.theme == GeneralPreferences.Theme.DARK,
                scale = preferences.readingScale,
                lowStimulus = preferences.lowStimulusEnabled,
                autoReadSteps = preferences.autoReadStepsEnabled,
                pictogramBackground = if (preferences.pictogramBackground == GeneralPreferences.PictogramBackground.BLACK) HelpiPictogramDark else Color.White,
            ) {
                // accountContent forwards the navigation's request counter as openRootSignal; the
                // contacts and companion entries pass a constant 0, so that signal never changes
                // and never resets the section they open.
                RutinasNavigation(
                    repository = repository,
                    executionManager = executionManager,
                    session = session,
                    accountContent = { request -> AccountContent(request, session) },
                    executionContactsContent = { AccountContent(0, session, AccountAction.CONTACTS) },
                    companionContent = { AccountContent(0, session, AccountAction.COMPANION) },
                    accountLink = link,
                    displayName = account?.displayName,
                    notificationDestination = notification?.destination,
                    notificationEventId = notification?.eventId,
                    notificationExecutionId = notification?.executionId,
                    stepHelp = { name -> stepHelp.select(name, null) },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this intent, so a later recreation's onCreate reads it
        // instead of the launch intent.
        setIntent(intent)
        // Replaces both payload and link, so an intent without them clears the earlier values.
        read(intent)
    }

    private fun read(intent: Intent) {
        // Null when the extra is absent, which sets notification to null.
        val extras = intent.getBundleExtra("notification_data")
        // Each key maps to its String value, with non-String or null values turned into empty
        // strings; parsing also gets the signed-in uid, or null.
        notification = extras?.let { bundle ->
            NotificationPayload.parse(
                bundle.keySet().associateWith { bundle.getString(it).orEmpty() },
                sessionProvider.usuarioActual()?.uid,
            )
        }
        link = intent.dataString
    }
}
