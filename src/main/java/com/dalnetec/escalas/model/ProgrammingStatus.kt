/*
 * Lists programming statuses, each with a display label; the last two labels differ from their
 * names.
 */
package com.dalnetec.escalas.model

enum class ProgrammingStatus(val label: String) {
    CADASTRADO("CADASTRADO"),
    PENDENTE("PENDENTE"),
    DUPLICADO("DUPLICADO"),
    FERIAS("Férias"),
    AFASTADO("Afastado")
}
