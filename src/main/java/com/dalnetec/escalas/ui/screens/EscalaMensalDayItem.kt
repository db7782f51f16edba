/*
 * Renders one lazy list item as a composable function object. invoke draws a white card with 18dp
 * rounded corners and a 1dp border in KitColors.line, and hands the card's inside to
 * EscalaMensalScreenDayContent. The monthly result, safe day index, selected-day state and active
 * day are held as fields and passed on unchanged, so the MutableIntState reference is shared with
 * the content.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalnetec.escalas.model.MonthDayInfo
import com.dalnetec.escalas.model.MonthlyScheduleResult
import com.dalnetec.escalas.ui.theme.KitColors

// Lazy list item that wraps the selected day's details in a bordered white card.
internal class EscalaMensalDayItem(
    val monthly: MonthlyScheduleResult,
    val safeDayIdx: Int,
    val selectedDayIdx: MutableIntState,
    val activeDay: MonthDayInfo,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Inside the card's content lambda, this is the card's ColumnScope, so
        // EscalaMensalScreenDayContent is built each time that body composes and is called with
        // the scope as its argument.
        Card(
            colors = CardDefaults.cardColors(
                containerColor = Color.White,
            ),
            shape = RoundedCornerShape(18.dp),
            border = BorderStroke(1.dp, KitColors.line),
            content = { EscalaMensalScreenDayContent(monthly, safeDayIdx, selectedDayIdx, activeDay)(this) }
        )

    }

}
