/*
 * Account display state; with no arguments it describes a guest with no name, role or photo.
 */
package com.lorrovo.frontend.features.cuenta.ui

import com.lorrovo.frontend.core.auth.Rol

data class AccountProfile(
    val name: String? = null,
    val guest: Boolean = true,
    val role: Rol? = null,
    val photoPath: String? = null,
    val companionName: String? = null,
)
