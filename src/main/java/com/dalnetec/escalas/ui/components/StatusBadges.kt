/*
 * Maps week, employee, programming and day-code statuses to background/text color pairs and draws
 * them as small rounded chips; it also provides a bordered notice box. Each status composable
 * picks its pair with an exhaustive when and passes the text and colors to StatusPill.
 * dayCodeColors returns only the pair, so callers draw their own cell. No state is kept, and most
 * colors come from KitColors.
 */
package com.dalnetec.escalas.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnetec.escalas.model.EffectiveDayCode
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.ProgrammingStatus
import com.dalnetec.escalas.model.WeekStatus
import com.dalnetec.escalas.ui.theme.KitColors

/** Pílula (chip) reutilizável. */
@Composable
fun StatusPill(
    text: String,
    background: Color,
    contentColor: Color,
    modifier: Modifier = Modifier
) {
    // Modifier order matters here: clip comes before background so the fill takes the rounded
    // shape, and padding comes after background so the padded area is filled too. The 999.dp
    // radius is larger than any chip height and gets clamped to half of it, which gives fully
    // round ends.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .padding(horizontal = 9.dp, vertical = 3.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = contentColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/** Pílula padronizada para o status de uma semana. */
@Composable
fun WeekStatusPill(status: WeekStatus) {
    // Because this when is an expression over an enum, it must cover every value, so adding a
    // WeekStatus won't compile until it gets colors here.
    val (bg, fg) = when (status) {
        WeekStatus.OK -> KitColors.mintBg to KitColors.mintText
        WeekStatus.REVISAR -> KitColors.redBg to KitColors.redText
        WeekStatus.PARCIAL -> KitColors.amberBg to KitColors.amberText
        WeekStatus.FERIAS -> KitColors.blueBg to KitColors.blueText
        WeekStatus.AFASTADO -> KitColors.pinkBg to KitColors.pinkText
        WeekStatus.OCORRENCIA -> KitColors.lavBg to KitColors.lavText
        // VAZIO uses a literal background color instead of a KitColors pair.
        WeekStatus.VAZIO -> Color(0xFFF4F1F8) to KitColors.muted
    }
    // An empty label becomes a dash, so the chip keeps visible text instead of shrinking to just
    // its padding.
    StatusPill(text = status.label.ifEmpty { "—" }, background = bg, contentColor = fg)
}

/** Pílula padronizada para o status de uma pessoa. */
@Composable
fun EmployeeStatusPill(status: EmployeeStatus) {
    val (bg, fg) = when (status) {
        EmployeeStatus.ATIVO -> KitColors.mintBg to KitColors.mintText
        EmployeeStatus.INATIVO -> Color(0xFFF1F5F9) to Color(0xFF475569)
        EmployeeStatus.FERIAS -> KitColors.blueBg to KitColors.blueText
        EmployeeStatus.AFASTADO -> KitColors.pinkBg to KitColors.pinkText
    }
    // Unlike WeekStatusPill, this passes the label unchanged, so an empty label gives an empty
    // chip.
    StatusPill(text = status.label, background = bg, contentColor = fg)
}

/** Pílula de status da programação. */
@Composable
fun ProgrammingStatusPill(status: ProgrammingStatus) {
    val (bg, fg) = when (status) {
        ProgrammingStatus.CADASTRADO -> KitColors.mintBg to KitColors.mintText
        ProgrammingStatus.PENDENTE -> KitColors.amberBg to KitColors.amberText
        ProgrammingStatus.DUPLICADO -> KitColors.redBg to KitColors.redText
        ProgrammingStatus.FERIAS -> KitColors.blueBg to KitColors.blueText
        ProgrammingStatus.AFASTADO -> KitColors.pinkBg to KitColors.pinkText
    }
    StatusPill(text = status.label, background = bg, contentColor = fg)
}

/** Cor (fundo/texto) de um código de dia. */
fun dayCodeColors(code: EffectiveDayCode): Pair<Color, Color> = when (code) {
    // The pair order is background first, then text, the same order the pill composables
    // destructure.
    EffectiveDayCode.TRABALHO -> KitColors.mintBg to KitColors.mintText
    EffectiveDayCode.FOLGA -> KitColors.lavBg to KitColors.lavText
    EffectiveDayCode.FERIAS -> KitColors.blueBg to KitColors.blueText
    EffectiveDayCode.AFASTADO -> KitColors.pinkBg to KitColors.pinkText
    EffectiveDayCode.VAZIO -> Color(0xFFF4F1F8) to Color(0xFF9B93A8)
}

/** Banner de aviso/alerta reutilizável. */
@Composable
fun InfoBanner(
    text: String,
    background: Color = KitColors.amberBg,
    contentColor: Color = KitColors.amberText
) {
    // The border is drawn over the background using the text color at 25% alpha, so the outline
    // follows each banner's hue. Clip and border share the 14.dp shape so their corners line up.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(background)
            .border(1.dp, contentColor.copy(alpha = 0.25f), RoundedCornerShape(14.dp))
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            color = contentColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
