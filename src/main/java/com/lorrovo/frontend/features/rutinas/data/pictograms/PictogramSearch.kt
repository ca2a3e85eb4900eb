/*
 * Matches pictograms by name or category while ignoring case, surrounding spaces and accents,
 * because the query and both fields are normalized the same way.
 */
package com.lorrovo.frontend.features.rutinas.data.pictograms

import java.text.Normalizer

/** Búsqueda de pictogramas por nombre/categoría, ignorando acentos. */
object PictogramSearch {

    /**
     * NFD splits an accented letter into a base letter plus a mark, and the marks are then
     * dropped: "  Canción " becomes "cancion".
     */
    fun normalize(value: String): String =
        Normalizer.normalize(value.lowercase().trim(), Normalizer.Form.NFD)
            .filterNot {
                val type = Character.getType(it)
                type == Character.NON_SPACING_MARK.toInt() ||
                    type == Character.COMBINING_SPACING_MARK.toInt() ||
                    type == Character.ENCLOSING_MARK.toInt()
            }

    fun matches(pictogram: Pictogram, query: String): Boolean {
        val q = normalize(query)
        // A blank query matches every pictogram.
        if (q.isEmpty()) return true
        return normalize(pictogram.nombre).contains(q) ||
            normalize(pictogram.categoria).contains(q)
    }
}
