package com.lorrovo.rutinas.security.data

import com.google.firebase.firestore.FirebaseFirestore

/** Server-side record of an email-link validation: issue, resend, single-use completion, cancel. */
interface EmailActionStore {
    suspend fun create(
        requestId: String,
        action: String,
        targetAccountId: String,
        authorizedActorUid: String,
        emailAtIssuance: String,
        nonce: String,
        now: Long = System.currentTimeMillis(),
    )

    /** Null when the nonce was replaced; otherwise the refused resend's expiry time. */
    suspend fun resend(requestId: String, nonce: String, now: Long = System.currentTimeMillis()): Long?

    suspend fun complete(
        firestore: FirebaseFirestore,
        requestId: String,
        action: String,
        actorUid: String,
        nonce: String,
        now: Long = System.currentTimeMillis(),
        target: String? = null,
    ): Boolean

    suspend fun consumeOperation(requestId: String): Boolean

    suspend fun cancel(requestId: String)
}
