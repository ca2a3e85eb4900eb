/*
 * Sends an authenticated JSON POST to the notification API for one of a fixed set of routes and
 * returns the "result" object of the reply. call checks that the signed-in Firebase user matches
 * the given uid three times: before fetching the ID token, after the token arrives and after the
 * HTTP exchange. A sign-out or account switch during any of these suspensions therefore fails with
 * IllegalArgumentException. The network work runs on Dispatchers.IO. Request and response bodies
 * are capped at 256 KiB, and any status other than 200 becomes NotificationApiException.
 */
package com.lorrovo.rutinas.data.backend

import com.google.firebase.auth.FirebaseAuth
import com.lorrovo.rutinas.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection

@Singleton
class NotificationApiClient @Inject constructor() {
    suspend fun call(route: String, input: JSONObject, uid: String): JSONObject {
        // A route outside this set fails before any token is fetched or connection opened.
        require(
            route in setOf(
                "/v1/devices/register",
                "/v1/devices/unregister",
                "/v1/routines/mutate",
                "/v1/executions/start",
                "/v1/executions/complete",
                "/v1/pictograms/mutate",
                "/v1/notifications/time-zone",
            )
        )
        val auth = FirebaseAuth.getInstance()
        val firstUser = auth.currentUser ?: throw IllegalArgumentException("Inicia sesion.")
        require(firstUser.uid == uid) { "La sesion cambio." }
        // Passing false reuses the cached ID token unless it has expired. A null token fails
        // through requireNotNull.
        val token = requireNotNull(firstUser.getIdToken(false).await().token)
        val verifiedUser = auth.currentUser
        require(verifiedUser?.uid == uid) { "La sesion cambio." }
        val result = withContext(Dispatchers.IO) {
            val base = URL(BuildConfig.NOTIFICATION_API_URL)
            require(base.protocol == "https" && base.userInfo == null && base.query == null && base.ref == null)
            val connection = URL(base, route).openConnection() as HttpsURLConnection
            try {
                connection.requestMethod = "POST"
                // Redirects are not followed, so a 3xx reply reaches the status check and throws
                // NotificationApiException.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 10_000
                connection.readTimeout = 15_000
                connection.doOutput = true
                connection.setRequestProperty("Authorization", "Bearer $token")
                connection.setRequestProperty("Content-Type", "application/json")
                val body = input.toString().toByteArray(Charsets.UTF_8)
                require(body.size <= 256 * 1024)
                // The exact length is declared up front, so the body is streamed with a
                // Content-Length header instead of being buffered.
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { it.write(body) }
                val status = connection.responseCode
                if (status != 200) throw NotificationApiException(status)
                val responseLimit = 256 * 1024
                val responseBody = connection.inputStream.use { input ->
                    val output = ByteArrayOutputStream()
                    val chunk = ByteArray(8 * 1024)
                    // The loop keeps reading while the buffer holds at most the limit. A body of
                    // exactly 262,144 bytes passes, while a longer one stops after at most one
                    // extra chunk and is rejected below.
                    while (output.size() <= responseLimit) {
                        val read = input.read(chunk)
                        if (read < 0) break
                        output.write(chunk, 0, read)
                    }
                    output.toByteArray()
                }
                if (responseBody.size > responseLimit) throw IOException("Respuesta demasiado grande.")
                val text = responseBody.toString(Charsets.UTF_8)
                // A reply without a "result" object throws JSONException.
                JSONObject(text).getJSONObject("result")
            } finally {
                connection.disconnect()
            }
        }
        // This is the third uid check. It fails if the session changed while the request was in
        // flight.
        val finalUser = auth.currentUser?.uid
        require(finalUser == uid) { "La sesion cambio." }
        return result
    }
}
