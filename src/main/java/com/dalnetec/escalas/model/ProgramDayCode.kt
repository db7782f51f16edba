/*
 * Maps a text day code to a work, off or empty value.
 */
package com.dalnetec.escalas.model

enum class ProgramDayCode(val code: String) {
    TRABALHO("T"),
    FOLGA("F"),
    VAZIO("");

    companion object {
        fun fromCode(value: String): ProgramDayCode {
            // Trimming and uppercasing first makes " t " map to TRABALHO.
            val normalized = value.trim().uppercase()
            // Any other text, including blank input, becomes VAZIO rather than throwing.
            return when (normalized) {
                "T" -> TRABALHO
                "F" -> FOLGA
                else -> VAZIO
            }
        }
    }
}
