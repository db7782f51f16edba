package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * Object vals are created once, so every caller receives the same lambda instances.
 */
internal object ProgramacaoStaticContent {

    internal val emptySectorMessage: @Composable ColumnScope.() -> Unit = {
        Text("Nenhum colaborador neste setor.", Modifier.padding(20.dp), color = KitColors.muted)
    }

    /**
     * Single list item shown when the sector has no collaborators. Its body is emptySectorMessage,
     * so the message text stays inside the white bordered card.
     */
    internal val emptySectorCard: @Composable LazyItemScope.() -> Unit = {
        Card(
              shape = RoundedCornerShape(18.dp),
              colors = CardDefaults.cardColors(containerColor = Color.White),
              border = BorderStroke(1.dp, KitColors.line),
              content = emptySectorMessage,
          )
    }

    internal val pattern5x2ButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.AutoAwesome, null, modifier = Modifier.padding(end = 4.dp))
        Text("5x2", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * "Limpar mês" is the icon's accessibility label. The icon in pattern5x2ButtonContent passes
     * null because the "5x2" text beside it already says what the button does.
     */
    internal val clearMonthIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.DeleteSweep, "Limpar mês", tint = KitColors.muted)
    }

    internal val removeDuplicateLabel: @Composable RowScope.() -> Unit = {
        Text("Remover linha duplicada", color = KitColors.redText)
    }
}
