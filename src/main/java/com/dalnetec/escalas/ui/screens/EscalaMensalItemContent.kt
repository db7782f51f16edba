/*
 * Renders one lazy-list row as a white, rounded, outlined card that holds the monthly schedule
 * card for one employee summary. The summary list, monthly result and edit callback are captured
 * once, so each Item call only picks which summary to show.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalnetec.escalas.model.EmployeeScheduleSummary
import com.dalnetec.escalas.model.MonthlyScheduleResult
import com.dalnetec.escalas.ui.theme.KitColors

internal class EscalaMensalItemContent(
    private val items: List<EmployeeScheduleSummary>,
    private val monthly: MonthlyScheduleResult,
    private val onEditProgramacao: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val summary = items[index]
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.White
            ),
            border = BorderStroke(1.dp, KitColors.line)
        ) {
            // Every card gets the same monthly result and callback; only the row differs.
            EscalaMensalCardContent(monthly = monthly, row = summary, onEditProgramacao = onEditProgramacao)
        }
    }
}
