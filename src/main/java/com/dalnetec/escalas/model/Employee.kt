package com.dalnetec.escalas.model

import java.util.UUID

/**
 * Only matricula, nome and setor are required; a new id is generated, situacao defaults to ATIVO,
 * and entrada, the dates and cargo default to empty strings.
 */
data class Employee(
    val id: String = UUID.randomUUID().toString(),
    val matricula: String,
    val nome: String,
    val setor: String,
    val entrada: String = "",
    val situacao: EmployeeStatus = EmployeeStatus.ATIVO,
    val dataInicial: String = "",
    val dataFinal: String = "",
    val cargo: String = "",
)
