/*
 * Lists the possible week statuses, each paired with the label text it displays.
 */
package com.dalnetec.escalas.model

enum class WeekStatus(val label: String) {
    OK("OK"),
    REVISAR("Revisar"),
    PARCIAL("Parcial"),
    FERIAS("Férias"),
    AFASTADO("Afastado"),
    OCORRENCIA("Ocorrência"),
    VAZIO("")
}
