/*
 * Holds a fixed palette of Compose colors in a singleton object; Theme.kt maps purple, lavBg,
 * emerald, mintBg, mintText, background, ink, muted and line into Material roles.
 */
package com.dalnetec.escalas.ui.theme

import androidx.compose.ui.graphics.Color

object KitColors {
    /**
     * Each value is 0xAARRGGBB, and the leading FF makes it fully opaque.
     */
    val purple = Color(0xFF432874)
    val purpleDark = Color(0xFF2A1948)
    val violet = Color(0xFF7851B5)
    val emerald = Color(0xFF087F5B)
    val ink = Color(0xFF241A39)
    val muted = Color(0xFF635B70)
    val line = Color(0xFFE2DCEB)
    val background = Color(0xFFF7F5FA)
    val mintBg = Color(0xFFD1FAE5)
    val mintText = Color(0xFF095C43)
    val lavBg = Color(0xFFE9DDF8)
    val lavText = Color(0xFF432874)
    val blueBg = Color(0xFFCFE2FF)
    val blueText = Color(0xFF174488)
    val pinkBg = Color(0xFFF5D0E8)
    val pinkText = Color(0xFF7A1959)
    val amberBg = Color(0xFFFEF3C7)
    val amberText = Color(0xFF92400E)
    val redBg = Color(0xFFFEE2E2)
    val redText = Color(0xFF991B1B)
}
