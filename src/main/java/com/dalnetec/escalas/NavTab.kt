package com.dalnetec.escalas

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.EditCalendar
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order fixes the order of the enum's entries, and label is the user-facing text for
 * each tab.
 */
internal enum class NavTab(val label: String, val icon: ImageVector) {
    ESCALA("Escala", Icons.Default.CalendarMonth),
    PROGRAMAR("Programar", Icons.Default.EditCalendar),
    EQUIPE("Equipe", Icons.Default.Groups),
    VALIDAR("Validar", Icons.Default.VerifiedUser),
    CONFIG("Config", Icons.Default.Settings)
}
