package com.lorrovo.frontend.features.rutinas.data.remote

import java.net.URL

import org.json.JSONObject

/**
 * Returns whatever send produces for the same arguments, unchanged.
 */
internal suspend fun FirestoreRestMutations.runRequest(
    url: URL,
    method: String,
    body: JSONObject?,
    freshToken: String,
): MutationResult = send(url, method, body, freshToken)
