/*
 * Holds one pictogram: catalog entries use an asset path, and personal ones use an image file, an
 * owner id and an empty asset path.
 */
package com.lorrovo.frontend.features.rutinas.data.pictograms

import java.io.File

data class Pictogram(
    val id: String,
    val nombre: String,
    val categoria: String,
    val assetPath: String,
    val textoVoz: String? = null,
    val personalImage: File? = null,
    val ownerUid: String? = null,
    val descripcion: String? = null
)
