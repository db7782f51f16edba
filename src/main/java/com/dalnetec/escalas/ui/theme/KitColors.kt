package com.dalnetec.escalas.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are ARGB; the leading FF keeps every color fully opaque. Each Bg color is meant to sit
 * under its matching Text color.
 */
object KitColors {
    val Purple = Color(0xFF432874)
    val PurpleDark = Color(0xFF2A1948)
    val Violet = Color(0xFF7851B5)
    val Emerald = Color(0xFF087F5B)
    val Ink = Color(0xFF241A39)
    val Muted = Color(0xFF635B70)
    val Line = Color(0xFFE2DCEB)
    val Background = Color(0xFFF7F5FA)
    val MintBg = Color(0xFFD1FAE5)
    val MintText = Color(0xFF095C43)
    val LavBg = Color(0xFFE9DDF8)
    val LavText = Color(0xFF432874)
    val BlueBg = Color(0xFFCFE2FF)
    val BlueText = Color(0xFF174488)
    val PinkBg = Color(0xFFF5D0E8)
    val PinkText = Color(0xFF7A1959)
    val AmberBg = Color(0xFFFEF3C7)
    val AmberText = Color(0xFF92400E)
    val RedBg = Color(0xFFFEE2E2)
    val RedText = Color(0xFF991B1B)
}
