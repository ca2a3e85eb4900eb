/*
 * Renders a navigation destination with a back button above a content area that fills the
 * remaining height. The area shows the execution-contacts composable when one was supplied, and
 * otherwise the account composable driven by an integer request held in shared state. Both the
 * system back gesture and the button pop the navigation back stack.
 */
package com.lorrovo.frontend.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AccountRootRoute(
    private val nav: NavHostController,
    private val executionContactsContent: (@Composable () -> Unit)?,
    private val accountContent: @Composable (Int) -> Unit,
    private val accountRootRequest: MutableState<Int>,
) {
    @Composable
    fun AnimatedContentScope.Route(entry: NavBackStackEntry) {
        // Remembered per controller so the same lambda is reused across recompositions; the
        // trailing Unit makes it a () -> Unit even though popBackStack returns a Boolean.
        val navigateBackToRoutines = remember(nav) { { nav.popBackStack(); Unit } }
        BackHandler(onBack = navigateBackToRoutines)
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val returnFromExecutionContacts = remember(nav) { { nav.popBackStack(); Unit } }
            TextButton(
                onClick = returnFromExecutionContacts,
                content = { Text("Volver") },
            )
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Execution contacts take precedence over the account screen when provided.
                if (executionContactsContent != null) {
                    executionContactsContent()
                } else {
                    // The shared request is read during composition, so setting it elsewhere from
                    // 0 to 3 recomposes this route and passes 3 to the account content.
                    accountContent(accountRootRequest.value)
                }
            }
        }
    }
}
