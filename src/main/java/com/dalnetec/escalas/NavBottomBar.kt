package com.dalnetec.escalas

import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Bar container for the tab items; a tap reports the tab through onSelect, which writes the same
 * state this bar was built from.
 */
@Composable
internal fun NavBottomBar(current: NavTab, onSelect: (NavTab) -> Unit) {
    // Only a white container color is set here.
    NavigationBar(containerColor = Color.White) {
        NavBarItemsContent(current, onSelect)
    }
}
