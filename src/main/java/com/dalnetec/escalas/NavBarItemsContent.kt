package com.dalnetec.escalas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * Builds one item per NavTab entry, in declaration order; one item is selected when activeTab
 * holds an entry.
 */
internal class NavBarItemsContent(
    private val activeTab: MutableState<NavTab>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        var p3: Int = p3
        // Mark whether the row scope changed since the last composition
        if ((p3 and 0x6 == 0)) {
            p3 = p3 or if (p2.changed(p1)) 4 else 2
        }
        if ((p3 and 0x13 != 0x12 || p2.skipping.not())) {
            if (isTraceInProgress()) {
                traceEventStart(915819882, p3, -1, "com.dalnetec.escalas.KitEscalasApp.<anonymous>.<anonymous> (MainActivity.kt:229)")
            }
            val entries: Iterable<NavTab> = NavTab.entries
            for (tab in entries) {
                // Identity comparison is enough because each enum entry is a single instance.
                val selected: Boolean = activeTab.value === tab
                // Each tab gets its own replace group, so its remembered click handler sits in its
                // own slot and is not overwritten by another tab's.
                p2.startReplaceGroup(-1505582224)
                // Reuse the remembered click handler unless its inputs changed
                val invalid: Boolean = p2.changed(activeTab) or p2.changed(tab)
                var onClick: Any? = p2.rememberedValue()
                // Composer.Empty means nothing is remembered yet, so the first composition always
                // creates a handler.
                if (invalid || onClick === Composer.Empty) {
                    onClick = {
                        activeTab.value = tab
                    }
                    p2.updateRememberedValue(onClick)
                }
                @Suppress("UNCHECKED_CAST")
                val onClickAction = onClick as () -> Unit
                p2.endReplaceGroup()
                // Both content lambdas are built from the tab itself, not from the selection.
                NavigationBarItem(p1, selected, onClickAction, rememberComposableLambda(-1362460714, true, NavBarItemContent2(tab), p2, 54), null, false, rememberComposableLambda(-761371047, true, NavBarItemContent3(tab), p2, 54), false, NavigationBarItemDefaults.colors(KitColors.Purple, KitColors.Purple, KitColors.LavBg, KitColors.Muted, KitColors.Muted, 0L, 0L, p2, NavigationBarItemDefaults.`$stable` shl 21 or 0x6db6, 96), null, p2, p3 and 0xE or 0x180C00, 344)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
