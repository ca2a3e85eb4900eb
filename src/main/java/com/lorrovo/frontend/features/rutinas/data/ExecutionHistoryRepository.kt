/*
 * Loads execution history for the signed-in session by combining on-device rows with Firestore
 * pages of 50 documents, then merging them so that confirmed entries are not replaced. loadPage
 * runs under a mutex, so only one call at a time reads or writes the page cursor and its identity
 * key. The cursor advances only after a server read. For the USUARIO role, a server read that
 * fails as unavailable or past its deadline falls back to the Firestore cache; other roles and
 * other error codes propagate the failure. The session is checked before and after the network
 * reads, and a change between them throws instead of returning data.
 */
package com.lorrovo.frontend.features.rutinas.data

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.lorrovo.frontend.core.auth.Rol
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.local.RoomProvider
import com.lorrovo.frontend.features.rutinas.data.local.RutinaSnapshotCodec
import com.lorrovo.rutinas.data.notifications.ExecutionNotificationSync
import com.lorrovo.rutinas.data.notifications.ExecutionSyncState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

class ExecutionHistoryRepository(
    private val context: Context,
    private val session: SessionProvider
) {
    private val database = RoomProvider.get(context.applicationContext)
    private val mutex = Mutex()
    /**
     * Last document of the previous server page; a later loadPage with reset false starts after
     * it.
     */
    private var cursor: DocumentSnapshot? = null
    /**
     * The uid, role and owner the cursor belongs to, so that a cursor from a different session or
     * owner is discarded.
     */
    private var cursorIdentity: String? = null
    /**
     * reset keeps its default of true, so this returns only the first page plus any requested
     * execution.
     */
    suspend fun list(executionId: String? = null): List<ExecutionHistoryEntry> = loadPage(executionId).entries

    suspend fun loadPage(executionId: String? = null, reset: Boolean = true): ExecutionHistoryPage = mutex.withLock {
        val sesion = session.usuarioActual()
            ?: throw IllegalArgumentException("Inicia sesion para consultar el historial.")
        // Rejects a provider session whose uid differs from the FirebaseAuth user, including when
        // no Firebase user is signed in.
        if (FirebaseAuth.getInstance().currentUser?.uid != sesion.uid) {
            throw IllegalArgumentException("La sesion cambio.")
        }
        // A TUTOR reads the history of usuarioACargoUid, and every other role reads its own.
        // Example: tutor T with usuarioACargoUid U queries usuarios/U/ejecuciones.
        val ownerUid = if (sesion.rol == Rol.TUTOR) sesion.usuarioACargoUid else sesion.uid
        // A TUTOR without usuarioACargoUid gets an empty page, not an error.
        if (ownerUid == null) return@withLock ExecutionHistoryPage(emptyList(), false, false)
        val identity = "${sesion.uid}:${sesion.rol}:$ownerUid"
        // Example: a tutor moves from owner U to owner V, so the identity changes from T:TUTOR:U
        // to T:TUTOR:V, and the old cursor is dropped even when reset is false.
        if (reset || cursorIdentity != identity) cursor = null
        cursorIdentity = identity

        // Para role=usuario: historial local de su dispositivo
        val localEntries: List<ExecutionHistoryEntry> =
            if (sesion.rol != Rol.USUARIO) {
                emptyList()
            } else {
                // Only FINALIZADA rows are kept. A row whose snapshot fails to decode is skipped
                // instead of failing the whole load, and updatedAt serves as the completion time.
                database.ejecucionDao()
                    .paraSincronizar(ownerUid)
                    .filter { it.estado == "FINALIZADA" }
                    .mapNotNull { entity ->
                        runCatching {
                            ExecutionHistoryEntry(
                                id = entity.ejecucionId,
                                routine = RutinaSnapshotCodec.decode(entity.snapshotJson),
                                startedAt = entity.startedAt,
                                completedAt = entity.updatedAt,
                                syncState = ExecutionNotificationSync.localState(context, entity)
                            )
                        }.getOrNull()
                    }
            }

        // Historial remoto desde Firestore; sin conexion, el usuario recurre a la cache
        val collection = FirebaseFirestore.getInstance().collection("usuarios")
            .document(ownerUid).collection("ejecuciones")
        // Newest completions come first, 50 per page. A full page sets hasMore, so hasMore can be
        // true even when exactly 50 documents were left.
        var query = collection.orderBy("completedAt", Query.Direction.DESCENDING).limit(50L)
        cursor?.let { query = query.startAfter(it) }
        var next: DocumentSnapshot? = null
        var hasMore = false
        var fromCache = false
        var documents: MutableList<DocumentSnapshot> = try {
            query.get(Source.SERVER).await().documents.toMutableList().also {
                next = it.lastOrNull()
                hasMore = it.size == 50
                // A requested execution that is not on this page is fetched directly and appended
                // if it exists, so it appears even when it is older than the page.
                if (executionId != null && it.none { doc -> doc.id == executionId }) collection.document(executionId)
                    .get(Source.SERVER).await().takeIf { snapshot -> snapshot.exists() }?.let(it::add)
            }
        } catch (error: FirebaseFirestoreException) {
            // Only a non-TUTOR session falls back to cache, and only for UNAVAILABLE or
            // DEADLINE_EXCEEDED; anything else is rethrown.
            if (sesion.rol == Rol.TUTOR || error.code !in setOf(FirebaseFirestoreException.Code.UNAVAILABLE, FirebaseFirestoreException.Code.DEADLINE_EXCEEDED)) throw error
            hasMore = false
            fromCache = true
            try {
                // If the cache read also fails, the result is an empty list instead of an error.
                query.get(Source.CACHE).await().documents.toMutableList()
            } catch (cacheError: FirebaseFirestoreException) {
                mutableListOf()
            }
        }
        // Checked again after the awaits. If the session no longer equals the one read at the
        // start, or the Firebase user changed, the fetched results are discarded by throwing.
        if (session.usuarioActual() != sesion || FirebaseAuth.getInstance().currentUser?.uid != sesion.uid) throw IllegalArgumentException("La sesion o el vinculo cambio.")

        // The estado and ownerUid filter also applies to the directly fetched execution. Remote
        // entries keep the default CONFIRMED state, and a document missing snapshot, startedAt or
        // completedAt is dropped.
        val rows = documents.filter { it.getString("estado") == "FINALIZADA" && it.getString("ownerUid") == ownerUid }
            .mapNotNull { document -> runCatching {
                val json = JSONObject(requireNotNull(document.get("snapshot") as? Map<*, *>)).toString()
                ExecutionHistoryEntry(
                    document.id,
                    RutinaSnapshotCodec.decode(json),
                    requireNotNull(document.getLong("startedAt")),
                    requireNotNull(document.getLong("completedAt"))
                )
            }.getOrNull() }
        // A cache page never moves the cursor, so the next server call resumes after the last
        // server page.
        if (!fromCache) cursor = next
        // Local entries form the base, and remote rows are merged over them.
        return@withLock ExecutionHistoryPage(mergeHistoryEntries(localEntries, rows), hasMore, fromCache)
    }
}

// Una entrada confirmada no se reemplaza por otra que aún no lo está.
fun mergeHistoryEntries(
    current: List<ExecutionHistoryEntry>,
    incoming: List<ExecutionHistoryEntry>,
): List<ExecutionHistoryEntry> {
    val merged = current.associateBy { it.id }.toMutableMap()
    incoming.forEach { entry ->
        val existing = merged[entry.id]
        // Example: if local e1 is not CONFIRMED and remote e1 is CONFIRMED, the remote entry
        // replaces it. If local e1 is CONFIRMED and the incoming e1 is not, the local entry stays.
        // New ids are always added.
        if (
            existing?.syncState != ExecutionSyncState.CONFIRMED ||
            entry.syncState == ExecutionSyncState.CONFIRMED
        ) {
            merged[entry.id] = entry
        }
    }
    // Sorted by completedAt, newest first, with ties broken by ascending id so that the order is
    // deterministic.
    return merged.values.sortedWith(
        compareByDescending<ExecutionHistoryEntry> { it.completedAt }
            .thenBy { it.id },
    )
}
