/*
 * Describes one calendar day by number, date text, weekday index, weekday label and weekend flag.
 */
package com.dalnetec.escalas.model

data class MonthDayInfo(
    val day: Int,
    val dateStr: String,
    val weekdayIndex: Int,
    val weekdayLabel: String,
    val isWeekend: Boolean
)
