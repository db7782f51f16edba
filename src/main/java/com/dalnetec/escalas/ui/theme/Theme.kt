/*
 * Builds a Material 3 light color scheme from the KitColors palette and wraps content in
 * MaterialTheme with it, so composables inside read these colors through
 * MaterialTheme.colorScheme.
 */
package com.dalnetec.escalas.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Created once at file level; roles not set here keep lightColorScheme's defaults.
 */
private val KitLightColorScheme = lightColorScheme(
    primary = KitColors.purple,
    onPrimary = Color.White,
    primaryContainer = KitColors.lavBg,
    onPrimaryContainer = KitColors.purple,
    secondary = KitColors.emerald,
    onSecondary = Color.White,
    secondaryContainer = KitColors.mintBg,
    onSecondaryContainer = KitColors.mintText,
    background = KitColors.background,
    onBackground = KitColors.ink,
    surface = Color.White,
    onSurface = KitColors.ink,
    surfaceVariant = Color(0xFFF1EDF7),
    onSurfaceVariant = KitColors.muted,
    outline = KitColors.line,
)

/**
 * Uses the light scheme in every case, since no other scheme is passed.
 */
@Composable
fun KitEscalasTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = KitLightColorScheme,
        content = content,
    )
}
