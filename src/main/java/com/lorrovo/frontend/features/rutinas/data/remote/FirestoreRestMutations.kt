/*
 * Writes or deletes one routine document under usuarios/{owner}/rutinas/{id} and reports the
 * outcome as a MutationResult. When a notification API object is given, put and delete hand the
 * write to it and nothing else runs. Otherwise request builds the document URL and gets a
 * force-refreshed id token, and send makes the HTTP call on the IO dispatcher. Before a PATCH,
 * fields and value turn a plain map into Firestore's typed-value JSON, and only an Uncertain
 * result can lead to a second attempt.
 */
package com.lorrovo.frontend.features.rutinas.data.remote

import com.google.firebase.auth.FirebaseAuth
import com.lorrovo.rutinas.BuildConfig
import com.lorrovo.rutinas.data.notifications.RoutineApiMutations
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Routine writes: through the notification API when it is configured (notificationApi not null),
 * else through Firestore's REST API at [endpoint] with the signed-in user's id token.
 */
class FirestoreRestMutations(
    private val notificationApi: RoutineApiMutations? = null,
    private val endpoint: String = BuildConfig.FIRESTORE_ENDPOINT,
    private val projectId: String = BuildConfig.FIREBASE_PROJECT_ID,
) {
    /**
     * True when writes go through the notification API, which skips the REST path and its retry.
     */
    val usesNotificationApi: Boolean get() = notificationApi != null

    suspend fun put(
        ownerUid: String,
        routineId: String,
        document: Map<String, Any?>,
        acceptedTemporaryFailure: Boolean,
    ): MutationResult {
        notificationApi?.let { return it.mutate(ownerUid, routineId, document) }
        // The whole map becomes the "fields" object of the request body.
        val body = JSONObject().put("fields", fields(document))
        return request(ownerUid, routineId, "PATCH", body, acceptedTemporaryFailure)
    }

    suspend fun delete(ownerUid: String, routineId: String, acceptedTemporaryFailure: Boolean): MutationResult {
        // The API receives a null document to mean deletion.
        notificationApi?.let { return it.mutate(ownerUid, routineId, null) }
        return request(ownerUid, routineId, "DELETE", null, acceptedTemporaryFailure)
    }

    private suspend fun request(
        ownerUid: String,
        routineId: String,
        method: String,
        body: JSONObject?,
        acceptedTemporaryFailure: Boolean,
    ): MutationResult {
        // With no signed-in user there is no token, so the write is refused as 401 without any
        // network call.
        val user = FirebaseAuth.getInstance().currentUser
            ?: return MutationResult.Rejected(401, "Iniciá sesión.")
        // Each segment is encoded, so a "/" in an id becomes %2F and cannot add path levels.
        val url = URL(
            "$endpoint/v1/projects/${encode(projectId)}/databases/(default)/documents/usuarios/" +
                "${encode(ownerUid)}/rutinas/${encode(routineId)}"
        )
        // A temporary failure is retried once with a fresh token unless the caller accepts it.
        val attempts = if (acceptedTemporaryFailure) 1 else 2
        // Starts as Uncertain but is always overwritten, because attempts is at least one.
        var result: MutationResult = MutationResult.Uncertain
        repeat(attempts) {
            val freshToken = try {
                // Passing true forces a token refresh; a null token or any failure here ends the
                // write as Offline.
                user.getIdToken(true).await().token
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation is not turned into Offline.
                throw e
            } catch (e: Exception) {
                null
            } ?: return MutationResult.Offline
            result = runRequest(url, method, body, freshToken)
            // Confirmed and Rejected end the loop at once; only Uncertain goes on to another
            // attempt.
            if (result != MutationResult.Uncertain) return result
        }
        // Reached only when every attempt was Uncertain.
        return result
    }

    /** Returns whatever send produces for the same arguments, unchanged. */
    private suspend fun runRequest(url: URL, method: String, body: JSONObject?, freshToken: String): MutationResult =
        send(url, method, body, freshToken)

    suspend fun send(url: URL, method: String, body: JSONObject?, freshToken: String): MutationResult =
        withContext(Dispatchers.IO) {
            val connection = url.openConnection() as HttpURLConnection
            try {
                // HttpURLConnection has no PATCH, so it is sent as POST with the override header
                // that Google APIs read.
                connection.requestMethod = if (method == "PATCH") "POST" else method
                if (method == "PATCH") connection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
                // A connect or read timeout throws an IOException, which turns into Uncertain
                // below.
                connection.connectTimeout = 10_000
                connection.readTimeout = 15_000
                connection.setRequestProperty("Authorization", "Bearer $freshToken")
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    // doOutput must be set before outputStream is opened; the body is written as
                    // UTF-8 JSON.
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                }
                // Reading responseCode sends the request and can throw an IOException.
                val status = connection.responseCode
                when {
                    status in 200..299 -> MutationResult.Confirmed(status)
                    // 408, 429 and 5xx are treated as possibly applied, not refused. For example,
                    // 503 gives Uncertain, while 403 gives Rejected with the server's
                    // error.message or the default text.
                    status == 408 || status == 429 || status >= 500 -> MutationResult.Uncertain
                    else -> MutationResult.Rejected(
                        status,
                        connection.errorStream?.use { it.bufferedReader().readText() }
                            ?.let { runCatching { JSONObject(it).getJSONObject("error").getString("message") }.getOrNull() }
                            ?: "Firestore rechazó el cambio.",
                    )
                }
            } catch (e: IOException) {
                // The request may have reached the server before the connection failed.
                MutationResult.Uncertain
            } finally {
                // Runs on every path, including the Uncertain path after an IOException.
                connection.disconnect()
            }
        }

    /**
     * URLEncoder writes a space as "+", so "a b" becomes "a%20b" for use in a path.
     */
    private fun encode(segment: String): String = URLEncoder.encode(segment, "UTF-8").replace("+", "%20")

    private fun fields(map: Map<*, *>): JSONObject = JSONObject().apply {
        // Keys are turned into strings with toString, and each value is converted by value.
        map.forEach { (key, value) -> put(key.toString(), value(value)) }
    }

    // Firestore REST typed values.
    private fun value(value: Any?): JSONObject = when (value) {
        // For example, 3 gives {"integerValue":"3"}, 2.5 gives {"doubleValue":2.5}, and an enum
        // such as EstadoRutina.ACTIVA gives {"stringValue":"ACTIVA"}. Maps and iterables are
        // converted recursively.
        null -> JSONObject().put("nullValue", JSONObject.NULL)
        is Boolean -> JSONObject().put("booleanValue", value)
        is Int, is Long, is Short, is Byte -> JSONObject().put("integerValue", value.toString())
        is Number -> JSONObject().put("doubleValue", value.toDouble())
        is Map<*, *> -> JSONObject().put("mapValue", JSONObject().put("fields", fields(value)))
        is Iterable<*> -> JSONObject().put(
            "arrayValue",
            JSONObject().put("values", JSONArray().apply { value.forEach { put(value(it)) } }),
        )
        else -> JSONObject().put("stringValue", value.toString())
    }
}
