/*
 * Hands the account screen the current value of a shared integer counter as its open-root signal.
 */
package com.lorrovo.frontend.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry

internal class RutinasNavigationAccountContent(
    private val accountContent: @Composable (openAccountRootSignal: Int) -> Unit,
    private val accountRootRequest: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Reading the state here makes this destination recompose whenever the counter changes.
        accountContent(accountRootRequest.value)
    }
}
