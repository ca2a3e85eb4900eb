package com.lorrovo.rutinas.data.sync

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nested objects, including objects inside arrays, become maps, and JSONObject.NULL fields become
 * null.
 */
internal fun JSONObject.asMap(): Map<String, Any?> = keys().asSequence().associateWith { key ->
    when (val value = get(key)) {
        JSONObject.NULL -> null
        is JSONObject -> value.asMap()
        is JSONArray -> (0 until value.length()).map { index ->
            when (val item = value.get(index)) {
                is JSONObject -> item.asMap()
                else -> item
            }
        }
        else -> value
    }
}
