package com.lorrovo.rutinas.data.sync

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import android.net.ConnectivityManager
import android.os.Looper
import androidx.navigation.NavHostController
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.lorrovo.frontend.app.identity
import com.lorrovo.frontend.app.saveRutina
import com.lorrovo.frontend.core.network.ConnectivityMonitor
import com.lorrovo.frontend.features.rutinas.data.RutinasRepository
import com.lorrovo.frontend.features.rutinas.data.RutinasResult
import com.lorrovo.frontend.features.rutinas.data.remote.FirestoreRestMutations
import com.lorrovo.frontend.features.rutinas.domain.model.Actividad
import com.lorrovo.frontend.features.rutinas.domain.model.Paso
import com.lorrovo.frontend.features.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.notifications.FirebaseRoutineNotificationConfigRepository
import com.lorrovo.rutinas.domain.model.Actividad as ActividadDominio
import com.lorrovo.rutinas.domain.model.Paso as PasoDominio
import com.lorrovo.rutinas.domain.model.Rutina as RutinaDominio
import com.lorrovo.rutinas.domain.model.TipoRutina
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import com.lorrovo.rutinas.integration.FrontendSessionAdapter
import com.lorrovo.rutinas.presentation.rutinas.RutinaEditorScreen
import com.lorrovo.rutinas.presentation.rutinas.RutinaEditorViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class OfflineRoutineSyncTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: org.junit.rules.RuleChain = org.junit.rules.RuleChain.outerRule(object : org.junit.rules.ExternalResource() {
        override fun before() {
            val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(context.packageManager).addActivityIfNotPresent(android.content.ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)
    private val app get() = compose.activity.application
    private val deps get() = EntryPointAccessors.fromApplication(app, SyncWorkerDependencies::class.java)
    private val firestore get() = FirebaseFirestore.getInstance()

    private fun signIn(email: String, rol: Rol, assisted: String? = null): String = runBlocking {
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "clave-segura-1").await().user!!.uid
        (deps.session() as AccountSessionProvider).update(UsuarioSesion(uid, rol, usuarioACargoUid = assisted ?: uid.takeIf { rol == Rol.TUTOR }))
        uid
    }

    private fun runSync() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

    @Test
    fun routineSavedOfflineIsListedPushedBySyncWorkerAndServerChangesArePulled() = runBlocking<Unit> {
        val uid = signIn("offline@example.com", Rol.USUARIO)
        val session = FrontendSessionAdapter(deps.session())
        // Without a network the editor's save is refused online and kept by the offline stack.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val repository = RutinasRepository(deps.database(), firestore, FirestoreRestMutations(), session, ConnectivityMonitor(app))
        val pasos = listOf(Paso("p1", "Lavarse la cara", 0, pictogramaRef = "lavar"))
        saveRutina(session.identity(), repository, listOf(1, 3), "08:00", listOf(Actividad("a1", "Aseo", 0, pasos = pasos)), uid, session,
            mutableStateOf<Rutina?>(null), mutableStateOf("Mañana"), mutableStateOf(""), mutableStateOf("r-offline"), mutableStateOf(null),
            mutableStateOf(true), mutableStateOf(emptyList()), mutableStateOf(null), NavHostController(app), mutableStateOf(true), mutableStateOf(0))
        assertEquals(listOf("Mañana"), (repository.listar() as RutinasResult.Success).value.map { it.nombre })

        assertEquals(ListenableWorker.Result.success(), runSync())
        val remote = firestore.collection("usuarios").document(uid).collection("rutinas").document("r-offline")
        assertEquals("Mañana", remote.get().await().getString("nombre"))

        remote.update(mapOf("nombre" to "Mañana tranquila")).await()
        runSync()
        assertEquals("Mañana tranquila", deps.database().rutinaDao().obtenerRutina("r-offline")?.nombre)
    }
}
