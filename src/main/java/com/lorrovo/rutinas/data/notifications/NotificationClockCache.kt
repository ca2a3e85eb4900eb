package com.lorrovo.rutinas.data.notifications

import android.content.SharedPreferences
import java.util.UUID

class NotificationClockCache(private val storage: SharedPreferences) {
    /** Returns `true` only when a new operation must tell the backend about a changed zone. */
    fun record(uid: String, zone: String): Boolean {
        val confirmed = storage.getString(key(uid, "zone"), null)
        // An unchanged zone leaves any pending operation untouched.
        if (confirmed == zone) return false

        // A fresh operation id replaces any unsent one, so only the latest zone is sent.
        val committed = storage.edit()
            .putString(key(uid, "zone"), zone)
            .putString(key(uid, "operation"), UUID.randomUUID().toString())
            .commit()
        // commit writes synchronously; a failed write throws instead of reporting a change.
        check(committed)
        return true
    }

    /** Reading the pending operation and zone as one value keeps both fields from the same clock change. */
    fun pending(uid: String): Pair<String, String>? {
        val operation = storage.getString(key(uid, "operation"), null) ?: return null
        // The zone is written in the same commit as the operation, so it exists whenever the
        // operation does.
        return operation to requireNotNull(storage.getString(key(uid, "zone"), null))
    }

    fun acknowledge(uid: String, operation: String, zone: String) {
        // A newer change recorded during the call keeps its operation pending.
        if (storage.getString(key(uid, "operation"), null) != operation) return
        val committed = storage.edit()
            .remove(key(uid, "operation"))
            .putString(key(uid, "confirmed"), zone)
            .commit()
        check(committed)
    }

    private fun key(uid: String, slot: String) = "$uid:$slot"
}
