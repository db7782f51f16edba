/*
 * Enumerates the brush modes, each carrying its display label.
 */
package com.dalnetec.escalas.ui.screens

enum class BrushMode(val label: String) {
    CYCLE("Alternar"),
    T("Pintar T"),
    F("Pintar F"),
    CLEAR("Apagar")
}
