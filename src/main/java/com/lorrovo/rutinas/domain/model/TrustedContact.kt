/*
 * Trusted contact; assignedAt defaults to epoch milliseconds at construction, not at save.
 */
package com.lorrovo.rutinas.domain.model

data class TrustedContact(
    val id: String,
    val name: String,
    val phone: String,
    val relation: String? = null,
    val countryCode: String? = null,
    val isPrimary: Boolean = false,
    val assignedAt: Long = System.currentTimeMillis(),
)
