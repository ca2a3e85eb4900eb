/*
 * What PictogramProvider.resolve returns for a known reference: its accessible display name.
 */
package com.lorrovo.rutinas.domain.port

data class PictogramResource(val displayNameAccesible: String)
