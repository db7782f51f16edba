/*
 * Pairs an employee with their per-day codes, diasTrabalho, diasFolga, diasFerias and diasAfastado
 * counts, controleInterno, programmingStatus and horasMesMin.
 */
package com.dalnetec.escalas.model

data class EmployeeScheduleSummary(
    val employee: Employee,
    val controleInterno: Int,
    val programmingStatus: ProgrammingStatus,
    val days: List<EffectiveDayCode>,
    val diasTrabalho: Int,
    val diasFolga: Int,
    val diasFerias: Int,
    val diasAfastado: Int,
    val horasMesMin: Int,
)
