/*
 * Holds schedule settings with defaults; 2520 weekly minutes split into five 504-minute days.
 */
package com.dalnetec.escalas.model

data class ScheduleParameters(
    val ano: Int = 2026,
    val mes: Int = 12,
    val cargaSemanalMin: Int = 2520,
    val jornadaDiariaMin: Int = 504,
    val intervaloMin: Int = 60,
    val setorSelecionado: String = "Logística"
)
