/*
 * Draws the bottom navigation items, colored from KitColors, with icon and label drawn by two
 * private helpers that read each tab's icon and label.
 */
package com.dalnetec.escalas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * Builds one item per NavTab entry, in declaration order; the item of the current tab is selected.
 */
@Composable
internal fun RowScope.NavBarItemsContent(current: NavTab, onSelect: (NavTab) -> Unit) {
    for (tab in NavTab.entries) {
        // Compares by reference identity, so an item is selected only when current is that very
        // tab object.
        val selected: Boolean = current === tab
        NavigationBarItem(
            selected = selected,
            onClick = { onSelect(tab) },
            icon = { NavBarItemIcon(tab) },
            label = { NavBarItemLabel(tab) },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = KitColors.purple,
                selectedTextColor = KitColors.purple,
                indicatorColor = KitColors.lavBg,
                unselectedIconColor = KitColors.muted,
                unselectedTextColor = KitColors.muted,
            ),
        )
    }
}

@Composable
private fun NavBarItemIcon(tab: NavTab) {
    // The accessibility description reuses the visible label text.
    Icon(tab.icon, contentDescription = tab.label)
}

@Composable
private fun NavBarItemLabel(tab: NavTab) {
    Text(tab.label)
}
