package com.lorrovo.frontend.features.rutinas.data.pictograms

import android.content.Context
import org.json.JSONArray

class PictogramCatalog(private val context: Context) {
    fun load(): List<Pictogram> {
        // A missing asset, malformed JSON or an entry lacking a required field yields an empty
        // catalog, never a partial one.
        return runCatching {
            val json = context.assets.open("pictogramas/catalog.json").bufferedReader().use { it.readText() }
            val array = JSONArray(json)
            List(array.length()) { index ->
                val item = array.getJSONObject(index)
                Pictogram(
                    id = item.getString("id"),
                    nombre = item.getString("nombre"),
                    categoria = item.getString("categoria"),
                    assetPath = item.getString("assetPath"),
                    descripcion = item.optString("descripcion").takeIf { it.isNotBlank() && it != "null" }
                )
            }
        }.getOrElse { emptyList() }
    }
}
