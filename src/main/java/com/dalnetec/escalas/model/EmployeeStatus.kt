/*
 * Lists employee statuses, each with a display label, and parses free text back into one.
 */
package com.dalnetec.escalas.model

import java.util.Locale

enum class EmployeeStatus(val label: String) {
    ATIVO("Ativo"),
    INATIVO("Inativo"),
    FERIAS("Férias"),
    AFASTADO("Afastado");

    companion object {
        /**
         * Input is trimmed and lowercased with Locale.ROOT, so " Férias " and "FERIAS" both give
         * FERIAS; "ativo", unknown or empty text falls back to ATIVO.
         */
        fun fromLabel(value: String): EmployeeStatus {
            val clean = value.trim().lowercase(Locale.ROOT)
            return when (clean) {
                "inativo" -> INATIVO
                "ferias", "férias" -> FERIAS
                "afastado" -> AFASTADO
                else -> ATIVO
            }
        }
    }
}
