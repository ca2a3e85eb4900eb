/*
 * Keeps this install's push registration tied to the signed-in user. A persistent device id is
 * stored in private preferences alongside an owner, a registered hash and a rotation flag. Those
 * values decide whether register reuses the current messaging token, deletes it first, or skips
 * the backend call. Preference writes use commit wrapped in check, so a failed write throws.
 * register and unregister share one mutex and never interleave, while invalidateLocalAssociation
 * runs outside it and only flags that the next register must rotate the token.
 */
package com.lorrovo.rutinas.data.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.lorrovo.rutinas.data.account.AccountSessionProvider
import com.lorrovo.rutinas.data.backend.NotificationApiClient
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

@Singleton
class NotificationDeviceRegistration @Inject constructor(
    @ApplicationContext private val context: Context,
    private val session: AccountSessionProvider,
    private val api: NotificationApiClient,
) {
    private val storage: SharedPreferences = context.getSharedPreferences("notification_device", Context.MODE_PRIVATE)
    private val mutex = Mutex()
    /**
     * Generated once and persisted; the also applies only to the new UUID, so an existing id is
     * returned without being rewritten.
     */
    val deviceId: String = storage.getString("id", null) ?: UUID.randomUUID().toString()
        .also { check(storage.edit().putString("id", it).commit()) }

    fun invalidateLocalAssociation() {
        // With no stored owner there is no association to rotate, so only the displayed
        // notifications are cleared.
        if (storage.getString("owner", null) != null) {
            check(storage.edit().putBoolean("rotate_required", true).commit())
        }
        context.getSystemService(NotificationManager::class.java).cancelAll()
    }

    suspend fun register(): Unit = mutex.withLock {
        if (FirebaseApp.getInstance().options.projectId == "demo-helpi") return
        val actor = session.usuarioActual()?.uid ?: return
        if (FirebaseAuth.getInstance().currentUser?.uid != actor) return
        val messaging = FirebaseMessaging.getInstance()
        // A token is reused only when no rotation is pending and it is either unowned or already
        // owned by this actor; any other owner forces deleteToken before a fresh token is fetched.
        val reuseRegistration = !storage.getBoolean("rotate_required", false) &&
            storage.getString("owner", null).let { it == null || it == actor }
        if (!reuseRegistration) {
            // The flag is set before the delete, so a failure or cancellation during it leaves
            // rotation pending for the next call.
            check(storage.edit().putBoolean("rotate_required", true).commit())
            messaging.deleteToken().await()
            check(
                storage.edit()
                    .remove("owner")
                    .remove("registered_hash")
                    .putBoolean("rotate_required", false)
                    .commit(),
            )
        }
        val token = messaging.token.await()
        // The user may have changed while the token was awaited, so both sources must still agree
        // with actor.
        if (session.usuarioActual()?.uid != actor) return
        if (FirebaseAuth.getInstance().currentUser?.uid != actor) return
        // SHA-256 yields 32 bytes, each printed as two hex digits, giving 64 characters; the same
        // actor, device and token always produce the same operation id.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$actor:$deviceId:$token".toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (storage.getString("owner", null) == actor &&
            storage.getString("registered_hash", null) == digest
        ) {
            return
        }
        val body = JSONObject().put("operationId", "device-$digest").put("deviceId", deviceId).put("fcmToken", token)
        // Owner is recorded before the call, while registered_hash is written only after it
        // returns, so a failed call leaves the hashes unequal and the next register calls again.
        check(storage.edit().putString("owner", actor).commit())
        api.call("/v1/devices/register", body, actor)
        if (session.usuarioActual()?.uid != actor ||
            FirebaseAuth.getInstance().currentUser?.uid != actor
        ) {
            // A sign-out or account switch during the call leaves the backend entry under actor,
            // so the token is marked for rotation.
            check(storage.edit().putBoolean("rotate_required", true).commit())
            return
        }
        check(storage.edit().putString("registered_hash", digest).commit())
    }

    suspend fun unregister(): Unit = mutex.withLock {
        if (FirebaseApp.getInstance().options.projectId == "demo-helpi") return
        val actor = session.usuarioActual()?.uid ?: return
        // Set before any network work, so the next register deletes the token unless the deletion
        // below completes.
        check(storage.edit().putBoolean("rotate_required", true).commit())
        context.getSystemService(NotificationManager::class.java).cancelAll()
        // The id survives failed attempts, so retries send the same operation id; it is removed
        // only when the call returns within 8 seconds.
        val operation = storage.getString("unregister_operation", null)
            ?: UUID.randomUUID().toString().also { check(storage.edit().putString("unregister_operation", it).commit()) }
        try {
            withTimeoutOrNull(8_000) {
                val body = JSONObject().put("operationId", operation).put("deviceId", deviceId)
                api.call("/v1/devices/unregister", body, actor)
                storage.edit().remove("unregister_operation").apply()
            }
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown to respect the caller's scope; timeouts return null and
            // other exceptions are swallowed, so local cleanup still runs.
            throw cancelled
        } catch (_: Exception) {
        }
        try {
            // The local token and association are cleared even if the backend call failed.
            withTimeoutOrNull(8_000) {
                FirebaseMessaging.getInstance().deleteToken().await()
                check(
                    storage.edit()
                        .remove("owner")
                        .remove("registered_hash")
                        .putBoolean("rotate_required", false)
                        .commit(),
                )
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
        }
    }
}
