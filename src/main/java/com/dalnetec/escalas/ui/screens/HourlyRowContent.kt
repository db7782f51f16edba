/*
 * Renders one hourly coverage row as a lazy-list item, showing its entrada label next to the count
 * for the chosen day. Every row is built with the same safeDayIdx, so the whole list shows a
 * single day's column of coverage, and rebuilding with another index switches days.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnetec.escalas.model.HourlyCoverageRow
import com.dalnetec.escalas.ui.theme.KitColors

internal class HourlyRowContent(
    private val items: List<HourlyCoverageRow>,
    private val safeDayIdx: Int,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        Row(
            Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(KitColors.background)
                .border(1.dp, KitColors.line, RoundedCornerShape(10.dp))
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(row.entrada, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = KitColors.purple)
            // countsByDay is indexed by day position, so with safeDayIdx 2 each row shows its
            // countsByDay[2]. Every row needs more than safeDayIdx entries, or this throws.
            Text(row.countsByDay[safeDayIdx].toString(), fontSize = 12.sp, fontWeight = FontWeight.Bold, color = KitColors.emerald)
        }
    }
}
