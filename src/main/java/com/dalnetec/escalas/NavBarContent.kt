package com.dalnetec.escalas

import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

/**
 * Bar container for the tab items; it shares one MutableState with them, so a tap writes the same
 * state this bar was built from.
 */
internal class NavBarContent(
    private val activeTab: MutableState<NavTab>
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Recompose unless the composer allows skipping this group
        if ((p2 and 0x3 != 0x2 || p1.skipping.not())) {
            if (isTraceInProgress()) {
                traceEventStart(414789699, p2, -1, "com.dalnetec.escalas.KitEscalasApp.<anonymous> (MainActivity.kt:228)")
            }
            // The items lambda is remembered under a fixed key, so it keeps its identity across
            // recompositions; only a white container color is set here.
            NavigationBar(null, Color.White, 0L, 0.0f, null, rememberComposableLambda(915819882, true, NavBarItemsContent(activeTab), p1, 54), p1, 196656, 29)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p1.skipToGroupEnd()
        }
    }
}
