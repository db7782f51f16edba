/*
 * Pairs one employee with that employee's ordered list of weekly validation results.
 */
package com.dalnetec.escalas.model

data class EmployeeWeeklyValidationRow(
    val employee: Employee,
    val weeks: List<EmployeeWeekValidation>
)
