/*
 * Pairs a matricula and competencia with day codes, defaulting to 31 VAZIO entries.
 */
package com.dalnetec.escalas.model

data class ScheduleProgramRow(
    val id: String,
    val matricula: String,
    val competencia: String,
    val days: List<ProgramDayCode> = List(31) { ProgramDayCode.VAZIO }
)
