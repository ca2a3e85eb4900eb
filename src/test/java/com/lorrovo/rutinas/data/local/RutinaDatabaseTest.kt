/*
 * Checks RutinaDatabase in memory under Robolectric: a routine saved with its activity and steps
 * reads back whole and is removed by owner, duplicating a routine through the repository gives the
 * copy its own steps, and trusted contacts saved through their repository read back in order while
 * a phone number may repeat across owners but not within one. Each test gets a fresh database,
 * with main-thread queries allowed, closed after it.
 */
package com.lorrovo.rutinas.data.local

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lorrovo.frontend.features.rutinas.data.local.toDomain
import com.lorrovo.rutinas.data.account.TrustedContactEntity
import com.lorrovo.rutinas.data.account.TrustedContactRepository
import com.lorrovo.rutinas.data.port.LocalSessionProvider
import com.lorrovo.rutinas.data.repository.RutinaRepositoryImpl
import com.lorrovo.rutinas.domain.model.Actividad
import com.lorrovo.rutinas.domain.model.EstadoRutina
import com.lorrovo.rutinas.domain.model.Paso
import com.lorrovo.rutinas.domain.model.Rutina
import com.lorrovo.rutinas.domain.model.TipoRutina
import com.lorrovo.rutinas.domain.model.TrustedContact
import com.lorrovo.rutinas.domain.port.ModoSesion
import com.lorrovo.rutinas.domain.port.Rol
import com.lorrovo.rutinas.domain.port.UsuarioSesion
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RutinaDatabaseTest {
    /**
     * Built per test instance, so each test starts from empty tables; allowMainThreadQueries lets
     * runBlocking calls on the test thread reach the DAOs.
     */
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), RutinaDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = database.close()

    @Test
    fun routineSavedWholeReadsBackWholeThroughTheFrontendDaoOfTheSameDatabase() = runBlocking<Unit> {
        // Days 1 and 3 and the other fields are passed by position; the owner u1 is what
        // listarPorOwner and borrarDePropietario look up below.
        val rutina = RutinaEntity("r1", TipoRutina.PERSONALIZADA, "Mañana", null, listOf(1, 3), "08:00", EstadoRutina.ACTIVA,
            false, false, 2L, Instant.ofEpochMilli(5), Instant.ofEpochMilli(6), "u1")
        // Steps go in out of order (p2 at position 1 before p1 at 0), so reading back Lavar then
        // Secar shows they return in their order, not in insertion order.
        database.rutinaDao().guardarRutinaCompleta(rutina, listOf(ActividadEntity("a1", "r1", "Baño", 0, null)),
            listOf(PasoEntity("p2", "a1", "Secar", 1, null, "local:b", null), PasoEntity("p1", "a1", "Lavar", 0, 2, "local:a", null)))

        val dao = database.rutinaDao()
        val leida = dao.listarPorOwner("u1").single().toDomain(dao.actividades("r1"), dao.pasos("r1"))
        assertEquals(listOf(1, 3), leida.dias)
        assertEquals(listOf("Lavar", "Secar"), leida.actividades.single().pasos.map { it.nombre })
        database.rutinaDao().borrarDePropietario("u1")
        // Deleting by owner takes the steps with the routine: pasos is empty and buscar finds
        // nothing.
        assertTrue(dao.pasos("r1").isEmpty() && dao.buscar("r1") == null)
    }

    @Test
    fun aDuplicatedRoutineGetsStepsOfItsOwnAndTheOriginalKeepsItsSteps() = runBlocking<Unit> {
        // The repository gets a LocalSessionProvider with no session set, the database's
        // pending-change DAO and the application context.
        val repository = RutinaRepositoryImpl(database.rutinaDao(), LocalSessionProvider(), database.cambioPendienteDao(), ApplicationProvider.getApplicationContext())
        repository.crear(Rutina("r1", TipoRutina.PERSONALIZADA, "Mañana",
            actividades = listOf(Actividad("a1", "r1", "Baño", 0, pasos = listOf(Paso("p1", "a1", "Lavar", 0, pictogramaRef = "local:a"))))))
        val copia = repository.duplicar("r1")

        // Both the original and the copy must list exactly Lavar, so duplicating neither moved nor
        // cleared the original's step rows.
        for (id in listOf("r1", copia.id)) assertEquals(listOf("Lavar"), repository.obtenerPorId(id)!!.actividades.flatMap { it.pasos }.map { it.nombre })
    }

    @Test
    fun contactsSavedThroughTheRepositoryReadBackAndAPhoneRepeatsOnlyAcrossOwners() = runBlocking<Unit> {
        val session = LocalSessionProvider().apply { establecerSesion(UsuarioSesion("u1", Rol.USUARIO), ModoSesion.REGISTRADO) }
        val repository = TrustedContactRepository(database, session, ApplicationProvider.getApplicationContext())
        // assignedAt 1 and 2 fix the order in which the two contacts read back.
        repository.save(TrustedContact("c1", "Ana", "+541112345678", assignedAt = 1))
        repository.save(TrustedContact("c2", "Luis", "+541187654321", assignedAt = 2))

        val book = repository.observe("user:u1").first()
        assertEquals(listOf("c1", "c2"), book.contacts.map { it.id })
        // The first contact saved comes back marked as primary.
        assertTrue(book.contacts.first().isPrimary)
        val dao = database.trustedContactDao()
        // Owner user:u2 reuses c1's phone without error, since the phone only has to be unique
        // within one owner.
        dao.insert(listOf(TrustedContactEntity("user:u2", "c1", "Ana", "+541112345678", null, null, true, 1)))
        // Another user:u1 contact with c1's phone breaks the constraint; runBlocking is needed
        // inside the lambda because assertThrows takes a plain block and insert suspends.
        assertThrows(SQLiteConstraintException::class.java) {
            runBlocking { dao.insert(listOf(TrustedContactEntity("user:u1", "c9", "Otra", "+541112345678", null, null, false, 3))) }
        }
    }
}
