package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * Each val is one shared lambda instance, reused on every call instead of being recreated.
 */
internal object `ComposableSingletons$ValidacaoSemanalScreenKt` {

    internal val `lambda-1`: @Composable ColumnScope.() -> Unit = {
        Text("Nenhum colaborador para validar neste setor.", Modifier.padding(20.dp), color = KitColors.muted)
    }

    /**
     * Empty-state list item for the validation list. It draws a white card with 18dp corners and a
     * 1dp outline, and `lambda-1` is its body.
     */
    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
        Card(
              shape = RoundedCornerShape(18.dp),
              colors = CardDefaults.cardColors(containerColor = Color.White),
              border = BorderStroke(1.dp, KitColors.line),
              content = `lambda-1`,
          )
    }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("Ajustar", color = KitColors.purple, fontWeight = FontWeight.SemiBold)
    }
}
