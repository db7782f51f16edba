/*
 * Holds a string key with its per-day counts and a monthly total.
 */
package com.dalnetec.escalas.model

data class HourlyCoverageRow(
    val entrada: String,
    val countsByDay: List<Int>,
    val totalMes: Int
)
