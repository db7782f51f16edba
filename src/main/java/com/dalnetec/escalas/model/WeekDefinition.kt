/*
 * Describes a numbered week by date-string bounds and the month days it shows.
 */
package com.dalnetec.escalas.model

data class WeekDefinition(
    val weekNumber: Int,
    val startDateStr: String,
    val endDateStr: String,
    val visibleDays: List<MonthDayInfo>
)
