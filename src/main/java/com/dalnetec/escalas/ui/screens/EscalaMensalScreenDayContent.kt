/*
 * Shows the day-coverage panel of a monthly schedule: a header with the selected day's staffed
 * count and previous/next arrows, then a scrollable strip of day cells, then a strip of hourly
 * coverage rows. The arrows and the day cells change the day only by writing the shared
 * selectedDayIdx state. The panel itself reads only the safeDayIdx it was built with, so a click
 * shows a new day only once a new instance is built from the updated state.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.MonthDayInfo
import com.dalnetec.escalas.model.MonthlyScheduleResult
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * safeDayIdx indexes monthDays, dailyTotals and every countsByDay with no bounds check, so it must
 * be a valid index into each of them.
 */
internal class EscalaMensalScreenDayContent(
    private val monthly: MonthlyScheduleResult,
    private val safeDayIdx: Int,
    private val selectedDayIdx: MutableIntState,
    private val activeDay: MonthDayInfo
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("COBERTURA DO DIA", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = KitColors.emerald)
                    // The count comes from dailyTotals at safeDayIdx, not from activeDay, so both
                    // must describe the same day.
                    Text(
                        "Dia ${ScheduleEngine.pad2(activeDay.day)} (${activeDay.weekdayLabel}) · ${monthly.dailyTotals[safeDayIdx]} escalados",
                        fontSize = 15.sp, fontWeight = FontWeight.Bold, color = KitColors.ink
                    )
                }
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Both the enabled flag and the onClick guard block stepping below index 0, so
                    // the state can never become -1.
                    IconButton(
                        onClick = { if (safeDayIdx > 0) selectedDayIdx.intValue = safeDayIdx - 1 },
                        enabled = safeDayIdx > 0
                    ) {
                        PreviousDayIcon()
                    }
                    // With 30 days, lastIndex is 29: from day index 28 a click stores 29, and at
                    // 29 the button is disabled.
                    IconButton(
                        onClick = {
                            if (safeDayIdx < monthly.monthDays.lastIndex) selectedDayIdx.intValue = safeDayIdx + 1
                        },
                        enabled = safeDayIdx < monthly.monthDays.lastIndex
                    ) {
                        NextDayIcon()
                    }
                }
            }

            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each cell receives the whole month list plus the shared selection state, so
                // selecting a day works the same way as the arrows.
                items(monthly.monthDays.size) { index ->
                    DayCellContent(monthly.monthDays, safeDayIdx, selectedDayIdx, monthly)(this, index)
                }
            }

            // Only hours staffed on the selected day or at some point in the month
            val visibleCoverage = monthly.hourlyCoverage.filter { it.countsByDay[safeDayIdx] > 0 || it.totalMes > 0 }
            // Drops the whole strip, not just its rows, when no hour qualifies.
            if (visibleCoverage.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Indices here refer to the filtered list, not to hourlyCoverage.
                    items(visibleCoverage.size) { index ->
                        HourlyRowContent(visibleCoverage, safeDayIdx)(this, index)
                    }
                }
            }
        }
    }
}

@Composable
private fun PreviousDayIcon() {
    // The auto-mirrored icon flips in right-to-left layouts.
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Dia anterior")
}

@Composable
private fun NextDayIcon() {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Próximo dia")
}
