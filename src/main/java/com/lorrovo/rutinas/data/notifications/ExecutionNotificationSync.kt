package com.lorrovo.rutinas.data.notifications

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.lorrovo.rutinas.BuildConfig
import com.lorrovo.frontend.features.rutinas.data.local.EjecucionEntity
import com.lorrovo.frontend.features.rutinas.data.local.RoomProvider
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.backend.NotificationApiClient
import com.lorrovo.rutinas.data.backend.NotificationApiException
import com.lorrovo.rutinas.domain.port.Rol
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Sends the start and completion of user-owned executions to the notification backend and
 * keeps the outcome of every request as a local receipt.
 */
@Singleton
class ExecutionNotificationSync @Inject constructor(
    @ApplicationContext private val context: Context,
    private val session: AccountSessionProvider,
    private val api: NotificationApiClient,
) {
    /**
     * Serialises whole runs, so two overlapping calls cannot both send an action before its
     * receipt is written.
     */
    private val mutex = Mutex()
    private val receipts = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val activatedAt: Long by lazy {
        // A missing or non-positive stored value counts as unset. The first read stores the
        // current time, and later reads and process restarts return that same value.
        receipts.getLong(KEY_ACTIVATED_AT, 0L).takeIf { it > 0L } ?: run {
            val now = System.currentTimeMillis()
            // Persist the activation boundary before exposing it; a failed commit is fatal.
            check(receipts.edit().putLong(KEY_ACTIVATED_AT, now).commit())
            now
        }
    }

    /**
     * Initialises and persists the local activation boundary.
     */
    fun activate() {
        // Reading the lazy value forces the boundary to be created and committed now rather than
        // on the first sync.
        check(activatedAt > 0L)
    }

    suspend fun synchronize() {
        mutex.withLock {
            // Nothing is sent while no backend URL is configured.
            if (API_BASE_URL.isBlank()) return
            val sesion = session.usuarioActual() ?: return
            if (sesion.rol != Rol.USUARIO) return
            val executionDao = RoomProvider.get(context).ejecucionDao()
            val executions = executionDao.paraSincronizar(sesion.uid)
            for (execution in executions) {
                for (action in actions(execution, sesion.uid, activatedAt)) {
                    // Stop before another payload is emitted as soon as the signed-in user
                    // no longer matches the captured session.
                    if (session.usuarioActual()?.uid != sesion.uid || FirebaseAuth.getInstance().currentUser?.uid != sesion.uid) return
                    // This matches the scope in localState. actions() only returns work when
                    // ownerUid equals the session uid, so both build the same key.
                    val key = "${sesion.uid}:${execution.ejecucionId}:$action"
                    // Completion is emitted only after an explicitly stored start confirmation;
                    // any stored outcome suppresses the operation.
                    if (receipts.contains(key)) continue
                    // A rejected start also blocks completion permanently, because its receipt is
                    // not STATE_CONFIRMED.
                    if (action == "complete" &&
                        receipts.getString("${sesion.uid}:${execution.ejecucionId}:start", null) != STATE_CONFIRMED
                    ) continue
                    val payload = try {
                        JSONObject(payload(execution, action))
                    } catch (_: IllegalArgumentException) {
                        // A run that ends before it starts (the clock went back) can never be sent;
                        // it is kept as rejected, so later executions still sync.
                        check(receipts.edit().putString(key, "rejected-invalid").commit())
                        continue
                    }
                    if (action == "start") {
                        // snapshotJson must parse as a JSON object, or the JSONException ends the
                        // run. horaInicio is always present, as explicit null when absent.
                        val snapshot = JSONObject(execution.snapshotJson)
                        if (!snapshot.has("horaInicio")) {
                            snapshot.put("horaInicio", JSONObject.NULL)
                        }
                        payload.put("snapshot", snapshot)
                        // Bind the first start to the device zone for this execution, then reuse
                        // that same value for retried requests across later time-zone changes.
                        val zoneKey = "${sesion.uid}:${execution.ejecucionId}:zone"
                        payload.put(
                            "timeZone",
                            receipts.getString(zoneKey, null) ?: notificationTimeZone(ZoneId.systemDefault())
                                .also { check(receipts.edit().putString(zoneKey, it).commit()) },
                        )
                    }
                    try {
                        // Receipts are written only after the backend accepted the request.
                        api.call("/v1/executions/$action", payload, sesion.uid)
                    } catch (e: NotificationApiException) {
                        // Any other status propagates and ends the run without a receipt, so the
                        // action is retried on the next call.
                        if (e.status !in PERMANENT_REJECTION_STATUSES) throw e
                        // A deterministic rejection is a terminal outcome. Persist it so the same
                        // invalid input is not replayed indefinitely.
                        check(receipts.edit().putString(key, "rejected-${e.status}").commit())
                        continue
                    }
                    // If this commit fails, the request was already sent. The next run resends it
                    // with the same operationId.
                    check(receipts.edit().putString(key, STATE_CONFIRMED).commit())
                }
            }
        }
    }

    companion object {
        private const val API_BASE_URL = BuildConfig.NOTIFICATION_API_URL
        private const val PREFS = "notification_execution_receipts"
        private const val KEY_ACTIVATED_AT = "activated_at"
        private const val STATE_CONFIRMED = "confirmed"
        private val PERMANENT_REJECTION_STATUSES = setOf(400, 403, 404, 409, 413)

        // Finalized executions older than the activation boundary stay local-only.
        internal fun actions(
            execution: EjecucionEntity,
            uid: String,
            activatedAt: Long,
        ): List<String> {
            if (execution.esInvitado || execution.ownerUid != uid) return emptyList()
            // With activatedAt = 1000, a FINALIZADA row updated at 999 yields nothing, and one
            // updated at 1000 yields start and complete. EN_CURSO and PAUSADA rows ignore the
            // boundary.
            if (execution.estado == "FINALIZADA" && execution.updatedAt < activatedAt) return emptyList()
            return when (execution.estado) {
                // A completion is always preceded by its start.
                "FINALIZADA" -> listOf("start", "complete")
                "EN_CURSO", "PAUSADA" -> listOf("start")
                else -> emptyList()
            }
        }

        internal fun payload(execution: EjecucionEntity, action: String): Map<String, Any> {
            require(action == "start" || action == "complete")
            require(!execution.esInvitado && !execution.ownerUid.isNullOrBlank())
            return buildMap {
                // The id depends only on the execution and action, so every retry of an operation
                // carries the same id.
                put("operationId", "execution-v2-${execution.ejecucionId}-$action")
                put("ownerUid", requireNotNull(execution.ownerUid))
                put("routineId", execution.rutinaId)
                put("executionId", execution.ejecucionId)
                put("startedAt", execution.startedAt)
                if (action == "complete") {
                    // If completedAt would precede startedAt, this throws
                    // IllegalArgumentException, which synchronize stores as a rejection.
                    require(execution.estado == "FINALIZADA" && execution.updatedAt >= execution.startedAt)
                    put("completedAt", execution.updatedAt)
                }
            }
        }

        // Sync status of an execution as derived from the stored receipts and the activation
        // boundary; rows that will never be sent are reported as local-only.
        fun localState(context: Context, execution: EjecucionEntity): ExecutionSyncState {
            if (API_BASE_URL.isBlank()) return ExecutionSyncState.LOCAL_ONLY
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val scope = "${execution.ownerUid}:${execution.ejecucionId}"
            return state(
                execution,
                prefs.getLong(KEY_ACTIVATED_AT, Long.MAX_VALUE),
                prefs.getString("$scope:start", null),
                prefs.getString("$scope:complete", null),
            )
        }

        internal fun state(
            execution: EjecucionEntity,
            activatedAt: Long,
            start: String?,
            complete: String?,
        ): ExecutionSyncState = when {
            // Order matters: a confirmed completion wins over any rejection, and a rejection wins
            // over pending.
            complete == STATE_CONFIRMED ->
                ExecutionSyncState.CONFIRMED
            start?.startsWith("rejected-") == true || complete?.startsWith("rejected-") == true ->
                ExecutionSyncState.REJECTED
            // As in actions(), running and paused rows are sent whatever the boundary.
            !execution.esInvitado && (execution.updatedAt >= activatedAt || execution.estado in setOf("EN_CURSO", "PAUSADA")) ->
                ExecutionSyncState.PENDING
            else -> ExecutionSyncState.LOCAL_ONLY
        }
    }
}
