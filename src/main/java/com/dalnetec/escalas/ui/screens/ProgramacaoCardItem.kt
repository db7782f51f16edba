/*
 * Renders one employee's monthly programming card as a lazy list item. It asks ScheduleEngine for
 * the employee's status and program rows for the given competencia, then counts work and off days
 * over monthDays from the first row. It hands those figures, the row, the callbacks and the
 * caller's shared MutableState objects to ProgramacaoCardBody inside a white bordered Card.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.MonthDayInfo
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * Both MutableState fields belong to the caller, so menu visibility and brush changes made inside
 * the body reach the caller.
 */
internal class ProgramacaoCardItem(
    private val selectedEmp: Employee, private val competencia: String, private val state: AppDataState,
    private val monthDays: List<MonthDayInfo>, private val onRemoveDuplicate: (String, String) -> Unit,
    private val onClearRow: (String, String) -> Unit, private val showPatternMenu: MutableState<Boolean>,
    private val onApply5x2: (String, String, Int, Int) -> Unit, private val brush: MutableState<BrushMode>,
    private val onSetDay: (String, String, Int, ProgramDayCode) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Status and rows are recomputed from state.programs on each recomposition, so there is no
        // local copy to keep in sync.
        val (status, progRows) = ScheduleEngine.getEmployeeProgrammingStatus(selectedEmp, competencia, state.programs)
        // Only the first row is used; with no rows, row is null and every day counts as VAZIO.
        val row = progRows.firstOrNull()
        // Days with no program entry count as empty
        val work = monthDays.count { (row?.days?.getOrNull(it.day - 1) ?: ProgramDayCode.VAZIO) == ProgramDayCode.TRABALHO }
        // Days are 1-based, so day 1 reads index 0. With a 28-entry list in a 30-day month,
        // getOrNull returns null for days 29 and 30, and they count as empty rather than failing.
        val off = monthDays.count { (row?.days?.getOrNull(it.day - 1) ?: ProgramDayCode.VAZIO) == ProgramDayCode.FOLGA }

        // ─── Card ──────────────────────────────
        Card(shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, KitColors.line)) {
            // The row may be null here.
            ProgramacaoCardBody(status, onRemoveDuplicate, selectedEmp, competencia, monthDays, work, off, onClearRow, showPatternMenu, onApply5x2, row, brush, onSetDay)
        }
    }
}
