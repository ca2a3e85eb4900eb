/*
 * Pops back to the routines entry, then opens the target tab single-top above the start
 * destination, unless routines is already showing.
 */
package com.lorrovo.frontend.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal fun openRoot(nav: NavHostController, accountRootRequest: MutableState<Int>, target: HelpiTab) {
    // The counter changes value on every account request.
    if (target == HelpiTab.ACCOUNT) accountRootRequest.value++
    nav.popBackStack("rutinas", inclusive = false)
    if (target == HelpiTab.ROUTINES && nav.currentDestination?.route == "rutinas") return
    nav.navigate(target.route) {
        popUpTo(nav.graph.startDestinationId)
        launchSingleTop = true
    }
}
