/*
 * Turns a notification's string data map into a typed payload for the signed-in user, returning
 * null at the first check that fails. parse checks the schema version, the recipient, the
 * identifier fields, the event type against a fixed destination table, the expiry window and the
 * text lengths, then builds the payload from the checked values.
 */
package com.lorrovo.rutinas.data.notifications

import java.time.Instant

data class NotificationPayload(
    val eventId: String,
    val eventType: String,
    val recipientUid: String,
    val ownerUid: String,
    val resourceId: String,
    val resourceRevision: String,
    val expiresAt: Instant,
    val destination: String,
    val title: String,
    val body: String,
    val executionId: String? = null,
) {
    companion object {
        /**
         * An identifier must be 1 to 128 ASCII letters, digits, underscores or hyphens, so a
         * missing field (read as empty) never matches.
         */
        private val identifier = Regex("[A-Za-z0-9_-]{1,128}")
        private val destinations = mapOf(
            "routine.created" to "routines",
            "routine.updated" to "routines",
            "routine.deleted" to "routines",
            "routine.completed" to "routines",
            "routine.reminder" to "routines",
            "pictogram.created" to "pictograms",
            "pictogram.updated" to "pictograms",
            "pictogram.deleted" to "pictograms",
            "tutorship.requested" to "account",
            "tutorship.accepted" to "account",
            "tutorship.linked" to "account",
        )

        fun parse(
            data: Map<String, String>,
            currentUid: String?,
            now: Instant = Instant.now(),
        ): NotificationPayload? {
            if (currentUid.isNullOrBlank() || data["schemaVersion"] != "1" || data["recipientUid"] != currentUid) return null
            listOf("eventId", "recipientUid", "ownerUid", "resourceId", "resourceRevision")
                .forEach { if (!identifier.matches(data[it].orEmpty())) return null }
            val eventType = data["eventType"] ?: return null
            // Event types not in the destinations table are rejected, and the sent destination
            // must equal the mapped one.
            val destination = destinations[eventType] ?: return null
            if (data["destination"] != destination) return null
            if (eventType == "routine.completed" && !identifier.matches(data["executionId"].orEmpty())) return null
            val expiresAt = runCatching { Instant.parse(data["expiresAt"]) }.getOrNull() ?: return null
            // The expiry must fall in (now, now + 86400 s]. At 10:00, an expiry of exactly 10:00
            // or one later than 10:00 the next day is rejected.
            if (expiresAt <= now || expiresAt > now.plusSeconds(24 * 60 * 60)) return null
            val title = data["title"]?.takeUnless { it.isBlank() || it.length > 200 } ?: return null
            val body = data["body"]?.takeUnless { it.isBlank() || it.length > 500 } ?: return null
            return NotificationPayload(
                eventId = data["eventId"]!!,
                eventType = eventType,
                recipientUid = currentUid,
                ownerUid = data["ownerUid"]!!,
                resourceId = data["resourceId"]!!,
                resourceRevision = data["resourceRevision"]!!,
                expiresAt = expiresAt,
                destination = destination,
                title = title,
                body = body,
                executionId = if (eventType == "routine.completed") data["executionId"] else null,
            )
        }
    }
}
