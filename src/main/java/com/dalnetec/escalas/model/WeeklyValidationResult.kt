/*
 * Bundles the week definitions with the EmployeeWeeklyValidationRow entries of one result.
 */
package com.dalnetec.escalas.model

data class WeeklyValidationResult(
    val weeks: List<WeekDefinition>,
    val rows: List<EmployeeWeeklyValidationRow>
)
