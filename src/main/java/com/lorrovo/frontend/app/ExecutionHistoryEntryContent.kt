/*
 * Adapts ExecutionHistoryScreen to a navigation destination by passing it the history repository,
 * the executionId argument from the back stack entry and a back action that pops the navigation
 * stack.
 */
package com.lorrovo.frontend.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorrovo.frontend.core.auth.SessionProvider
import com.lorrovo.frontend.features.rutinas.data.ExecutionHistoryRepository
import com.lorrovo.frontend.features.rutinas.ui.ExecutionHistoryScreen

internal class ExecutionHistoryEntryContent(
    private val history: ExecutionHistoryRepository,
    private val nav: NavHostController,
    private val session: SessionProvider
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Keyed by session identity so a session change recreates the screen state.
        key(session.identity()) {
            ExecutionHistoryScreen(
                history,
                entry.arguments?.getString("executionId"),
                remember(nav) { { nav.popBackStack() } }
            )
        }
    }
}
