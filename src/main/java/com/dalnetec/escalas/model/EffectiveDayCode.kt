/*
 * Maps each per-day schedule state to the short text code in its code property.
 */
package com.dalnetec.escalas.model

enum class EffectiveDayCode(val code: String) {
    TRABALHO("T"),
    FOLGA("F"),
    FERIAS("FE"),
    AFASTADO("AF"),
    VAZIO(""),
}
