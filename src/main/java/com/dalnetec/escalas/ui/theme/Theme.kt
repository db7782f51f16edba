package com.dalnetec.escalas.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here, such as error or tertiary, keep the Material 3 light defaults.
 */
private val KitLightColorScheme = lightColorScheme(
    primary = KitColors.Purple,
    onPrimary = Color.White,
    primaryContainer = KitColors.LavBg,
    onPrimaryContainer = KitColors.Purple,
    secondary = KitColors.Emerald,
    onSecondary = Color.White,
    secondaryContainer = KitColors.MintBg,
    onSecondaryContainer = KitColors.MintText,
    background = KitColors.Background,
    onBackground = KitColors.Ink,
    surface = Color.White,
    onSurface = KitColors.Ink,
    surfaceVariant = Color(0xFFF1EDF7),
    onSurfaceVariant = KitColors.Muted,
    outline = KitColors.Line,
)

/**
 * There is no dark scheme, so dark system settings still get these colors; typography and shapes
 * stay at defaults.
 */
@Composable
fun KitEscalasTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = KitLightColorScheme,
        content = content,
    )
}
