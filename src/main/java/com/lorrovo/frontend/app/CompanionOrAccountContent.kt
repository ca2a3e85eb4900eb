/*
 * Chooses what a navigation destination renders: the companion composable when one was supplied,
 * otherwise accountContent with the current accountRootRequest value.
 */
package com.lorrovo.frontend.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry

internal class CompanionOrAccountContent(
    private val companionContent: (@Composable () -> Unit)?,
    private val accountContent: @Composable (Int) -> Unit,
    private val accountRootRequest: MutableState<Int>
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        if (companionContent != null) {
            companionContent()
        } else {
            // Reading the state value here makes this composable recompose when accountRootRequest
            // changes, so accountContent receives the new Int.
            accountContent(accountRootRequest.value)
        }
    }
}
