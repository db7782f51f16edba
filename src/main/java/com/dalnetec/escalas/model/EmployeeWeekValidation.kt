/*
 * Holds one employee's counts and status for a single week, as immutable data.
 */
package com.dalnetec.escalas.model

data class EmployeeWeekValidation(
    val weekNumber: Int,
    val visibleDaysCount: Int,
    val horasMin: Int,
    val trabalhoCount: Int,
    val folgaCount: Int,
    val feCount: Int,
    val afCount: Int,
    val status: WeekStatus
)
