/*
 * Bundles one month's computed schedule: day info, employee rows, a limit flag, daily totals,
 * coverage rows and two per-day count lists.
 */
package com.dalnetec.escalas.model

data class MonthlyScheduleResult(
    val competencia: String,
    val monthDays: List<MonthDayInfo>,
    val rows: List<EmployeeScheduleSummary>,
    val exceedsSectorLimit20: Boolean,
    val dailyTotals: List<Int>,
    val hourlyCoverage: List<HourlyCoverageRow>,
    val invalidEntryByDay: List<Int>,
    val totalByHourByDay: List<Int>
)
