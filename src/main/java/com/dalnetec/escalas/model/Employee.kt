package com.dalnetec.escalas.model

/**
 * Only id through situacao are required; the dates and cargo default to empty strings.
 */
data class Employee(
    val id: String,
    val matricula: String,
    val nome: String,
    val setor: String,
    val entrada: String,
    val situacao: EmployeeStatus,
    val dataInicial: String = "",
    val dataFinal: String = "",
    val cargo: String = "",
)
