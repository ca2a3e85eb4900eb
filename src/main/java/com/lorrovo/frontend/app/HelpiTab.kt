package com.lorrovo.frontend.app

/** The three roots of the bottom bar, with the route each opens and the label it shows. */
enum class HelpiTab(val route: String, val label: String) {
    ROUTINES("rutinas", "Rutinas"),
    PICTOGRAMS("pictogramas", "Pictogramas"),
    ACCOUNT("cuenta", "Cuenta"),
}
