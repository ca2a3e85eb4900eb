/*
 * Sends routine create, update and delete requests to the notification backend and keeps each
 * in-flight request in SharedPreferences, so that retrying the same change sends the identical
 * body with the same operation id. A mutex lets only one call run at a time. Each call builds a
 * key from the signed-in user, the owner and the routine, and compares the change's signature with
 * any saved one. When nothing is saved, it reads the routine from the Firestore server to fix the
 * expected version and the action. The saved entry is removed after a backend response or a final
 * rejection, and kept when the outcome is unknown.
 */
package com.lorrovo.rutinas.data.notifications

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.lorrovo.frontend.features.rutinas.data.remote.MutationResult
import com.lorrovo.rutinas.data.backend.NotificationApiClient
import com.lorrovo.rutinas.data.backend.NotificationApiException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class RoutineApiMutations @Inject constructor(
    @ApplicationContext context: Context,
    private val api: NotificationApiClient
) {
    /**
     * Holds at most one entry per key, each a JSON object with the change signature and the exact
     * request body.
     */
    private val pending: SharedPreferences = context.getSharedPreferences(
        "notification_routine_operations",
        Context.MODE_PRIVATE
    )
    /**
     * Makes the read, compare, save and send steps one unit, so concurrent calls for a key cannot
     * both create an operation.
     */
    private val mutex = Mutex()

    suspend fun mutate(
        ownerUid: String,
        routineId: String,
        fields: Map<String, Any?>?
    ): MutationResult = mutex.withLock {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
            ?: return MutationResult.Rejected(401, "Inicia sesion.")
        val key = "$uid:$ownerUid:$routineId"
        // Server-managed fields, including version, are dropped from both the payload and the
        // signature.
        val raw = fields?.filterKeys {
            it !in setOf(
                "id",
                "ownerUid",
                "version",
                "fechaCreacion",
                "fechaActualizacion",
                "changeId",
                "pendienteEliminacion"
            )
        }?.let(::JSONObject)
        val deletion = fields == null || fields["pendienteEliminacion"] == true
        // raw is null only when fields is null, and that case is already a deletion, so
        // requireNotNull holds.
        val signature = if (deletion) "delete" else canonical(requireNotNull(raw))
        val saved = pending.getString(key, null)?.let(::JSONObject)
        // A different change is refused while one is pending, and a matching change replays the
        // saved input.
        if (saved != null && saved.getString("signature") != signature) {
            return MutationResult.Rejected(
                409,
                "Hay una operacion pendiente. Confirma primero su resultado reintentando el mismo cambio."
            )
        }
        try {
            val operation = saved?.getJSONObject("input") ?: run {
                val snapshot = FirebaseFirestore.getInstance()
                    .collection("usuarios").document(ownerUid)
                    .collection("rutinas").document(routineId)
                    .get(Source.SERVER).await()
                // An existing document without a version counts as 1 and a missing one as 0, so a
                // new routine sends expectedVersion 0 with action create.
                val expected = snapshot.getLong("version") ?: if (snapshot.exists()) 1L else 0L
                if (!deletion && snapshot.exists()) {
                    val expectedFromUser = fields?.get("version") as? Number
                    // A caller that passes no version is rejected here as well, because null never
                    // equals expected.
                    if (expectedFromUser?.toLong() != expected) {
                        return MutationResult.Rejected(
                            409,
                            "La rutina cambio. Actualiza el listado antes de guardar."
                        )
                    }
                }
                // Deleting a routine that does not exist is confirmed without calling the backend.
                if (deletion && !snapshot.exists()) return MutationResult.Confirmed(200)
                val created = JSONObject()
                    .put("operationId", UUID.randomUUID().toString())
                    .put("ownerUid", ownerUid)
                    .put("routineId", routineId)
                    .put("expectedVersion", expected)
                    .put(
                        "action",
                        when {
                            deletion -> "delete"
                            snapshot.exists() -> "update"
                            else -> "create"
                        }
                    )
                if (!deletion) {
                    created.put("routine", raw).put(
                        "timeZone",
                        notificationTimeZone(ZoneId.systemDefault())
                    )
                }
                // commit writes synchronously before the network call. If it returns false, check
                // throws, and the generic catch turns that into Uncertain.
                check(
                    pending.edit().putString(
                        key,
                        JSONObject()
                            .put("signature", signature)
                            .put("input", created)
                            .toString()
                    ).commit()
                )
                created
            }
            val response = api.call("/v1/routines/mutate", operation, uid)
            check(pending.edit().remove(key).commit())
            return if (response.optBoolean("pendingDeletion")) {
                MutationResult.PendingDeletion
            } else {
                MutationResult.Confirmed(200)
            }
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation propagates. The saved entry is left in place.
            throw error
        } catch (error: NotificationApiException) {
            // These statuses are final, so the entry is cleared and a new change may be sent. Any
            // other status, such as 500, keeps the entry and returns Uncertain.
            return if (error.status in setOf(400, 401, 403, 404, 409, 413)) {
                pending.edit().remove(key).commit()
                MutationResult.Rejected(
                    error.status,
                    "No se pudo guardar el cambio. " +
                        "Revisa la sesion, permisos y version de la rutina."
                )
            } else {
                MutationResult.Uncertain
            }
        } catch (_: Exception) {
            // Network errors and failed commits also keep any saved entry.
            return MutationResult.Uncertain
        }
    }

    // Deterministic JSON form with sorted keys, used as the pending operation's signature.
    private fun canonical(value: Any?): String = when (value) {
        is JSONObject -> value.keys().asSequence().sorted().joinToString(
            prefix = "{",
            postfix = "}"
        ) {
            "${JSONObject.quote(it)}:${canonical(value.get(it))}"
        }
        is JSONArray -> (0 until value.length()).joinToString(prefix = "[", postfix = "]") {
            // Array element order is kept. Only object keys are sorted.
            canonical(value.get(it))
        }
        is String -> JSONObject.quote(value)
        // Kotlin null and JSONObject.NULL both print as null. Numbers and booleans fall through to
        // toString.
        null, JSONObject.NULL -> "null"
        else -> value.toString()
    }
}
