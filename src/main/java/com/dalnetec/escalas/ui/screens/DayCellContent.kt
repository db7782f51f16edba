/*
 * Renders one day of a month as a tappable lazy-list cell, showing the weekday label, the day
 * number and that day's total from the monthly result. The same index reads both items and
 * dailyTotals, so the two lists must line up in order and length. A tap writes the cell's index
 * into the shared selectedDayIdx state. The highlight, though, is read from safeDayIdx, which is
 * fixed at construction, so it moves only when the caller builds a new instance from the updated
 * state.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.MonthDayInfo
import com.dalnetec.escalas.model.MonthlyScheduleResult
import com.dalnetec.escalas.ui.theme.KitColors

internal class DayCellContent(
    private val items: List<MonthDayInfo>,
    private val safeDayIdx: Int,
    private val selectedDayIdx: MutableIntState,
    private val monthly: MonthlyScheduleResult,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val info = items[index]
        // The highlight compares against the constructor value, not selectedDayIdx, so with
        // safeDayIdx 4 only the cell at index 4 is drawn purple.
        val selected = index == safeDayIdx
        Column(
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(
                    when {
                        // The first true branch wins, so a selected weekend day shows purple
                        // rather than the weekend shade.
                        selected -> KitColors.purple
                        info.isWeekend -> Color(0xFFF4F1F8)
                        else -> KitColors.background
                    },
                )
                .border(
                    1.dp,
                    if (selected) KitColors.purple else KitColors.line,
                    RoundedCornerShape(12.dp),
                )
                // Tapping a day makes it the selected one
                .clickable(onClick = remember(selectedDayIdx, index) { { selectedDayIdx.intValue = index } })
                .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                info.weekdayLabel,
                fontSize = 9.sp,
                color = if (selected) KitColors.lavBg else KitColors.muted,
            )
            Text(
                ScheduleEngine.pad2(info.day),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = if (selected) Color.White else KitColors.ink,
            )
            // Reads the total at the same position as the item, so a dailyTotals list shorter than
            // items throws for the trailing cells.
            Text(
                monthly.dailyTotals[index].toString(),
                fontSize = 10.sp,
                color = if (selected) KitColors.mintBg else KitColors.emerald,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
