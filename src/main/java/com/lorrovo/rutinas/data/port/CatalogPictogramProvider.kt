package com.lorrovo.rutinas.data.port

import android.content.Context
import com.lorrovo.frontend.features.rutinas.data.pictograms.PictogramCatalog
import com.lorrovo.rutinas.domain.port.PictogramProvider
import com.lorrovo.rutinas.domain.port.PictogramResource
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Resuelve la referencia de un paso contra el catálogo de pictogramas de los assets. */
@Singleton
class CatalogPictogramProvider @Inject constructor(@ApplicationContext context: Context) : PictogramProvider {
    private val catalog by lazy { PictogramCatalog(context).load() }

    override suspend fun resolve(ref: String): PictogramResource? =
        catalog.firstOrNull { it.id == ref }?.let { PictogramResource(it.nombre) }
}
