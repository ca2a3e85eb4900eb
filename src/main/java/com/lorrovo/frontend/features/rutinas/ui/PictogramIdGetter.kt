/*
 * Holds a reference to Pictogram::id so the id can be read through a function value.
 */
package com.lorrovo.frontend.features.rutinas.ui

import com.lorrovo.frontend.features.rutinas.data.pictograms.Pictogram

internal val pictogramIdGetter: (Pictogram) -> String = Pictogram::id
