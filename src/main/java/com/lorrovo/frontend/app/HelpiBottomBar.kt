/*
 * Shows one navigation item per HelpiTab in enum order, with the current one selected and each
 * item having a text label and an empty icon; a tap hands that tab to onSelect.
 */
package com.lorrovo.frontend.app

import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun HelpiBottomBar(current: HelpiTab, onSelect: (HelpiTab) -> Unit) {
    NavigationBar {
        HelpiTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = current == tab,
                onClick = { onSelect(tab) },
                icon = {},
                label = { Text(tab.label) },
            )
        }
    }
}
