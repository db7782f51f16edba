/*
 * Holds checklist responsavel, data and observacoes text plus checked flags keyed by id.
 */
package com.dalnetec.escalas.model

data class ChecklistMeta(
    val responsavel: String = "",
    val data: String = "",
    val observacoes: String = "",
    val checkedIds: Map<String, Boolean> = emptyMap(),
)
