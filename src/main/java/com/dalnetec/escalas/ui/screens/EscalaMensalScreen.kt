/*
 * Renders one month's schedule as a single lazy list. The list holds a header that steps between
 * months, three summary cards, a warning when the sector is over its limit and a detail for the
 * selected day, followed by one card per employee. EscalaMensalScreen derives the clamped day
 * index, the month's total minutes and the daily average from the MonthlyScheduleResult and hands
 * them to the private pieces. Month changes and edit requests go back out through the callbacks,
 * so the only state kept here is the selected day index. Each employee card ends with a mini
 * calendar that places day 1 under its weekday column and colours each cell by that employee's day
 * code.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.EffectiveDayCode
import com.dalnetec.escalas.model.EmployeeScheduleSummary
import com.dalnetec.escalas.model.MonthlyScheduleResult
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.WEEKDAY_LABELS
import com.dalnetec.escalas.ui.components.InfoBanner
import com.dalnetec.escalas.ui.components.ProgrammingStatusPill
import com.dalnetec.escalas.ui.components.dayCodeColors
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * The screen never changes parameters or monthly itself; a month step only calls onStepMonth with
 * -1 or 1, and the new data arrives when the caller recomposes with fresh arguments.
 */
@Composable
fun EscalaMensalScreen(
    parameters: ScheduleParameters,
    monthly: MonthlyScheduleResult,
    onEditProgramacao: (String) -> Unit,
    onStepMonth: (Int) -> Unit,
) {
    // The index into monthDays starts at 0 and is kept by rememberSaveable, so it survives
    // recreation but may outlive the month it was picked in.
    val selectedDay = rememberSaveable { mutableIntStateOf(0) }
    // Bounds the saved index to the current month. For example, index 30 becomes 27 in a 28-day
    // month. With no days at all, the upper bound -1 is raised to 0, so safeDay is 0 and getOrNull
    // below yields null.
    val safeDay = selectedDay.intValue.coerceIn(0, (monthly.monthDays.size - 1).coerceAtLeast(0))
    val dayInfo = monthly.monthDays.getOrNull(safeDay)
    // Adds each row's monthly minutes into one Int total, which TotalsCard then formats as hours
    // and minutes.
    val totalHorasMes = monthly.rows.sumOf { it.horasMesMin }
    // average() of an empty list is NaN, so the empty case shows "0" instead. Otherwise totals of
    // 3, 4 and 4 average 3.666…, shown as "3.7", with the decimal sign following the default
    // locale.
    val media = if (monthly.dailyTotals.isNotEmpty()) {
        "%.1f".format(monthly.dailyTotals.average())
    } else {
        "0"
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { ParametersHeader(parameters, onStepMonth) }
        item { TotalsCard(monthly, media, totalHorasMes) }

        // The flag comes precomputed with the result, while the warning text counts rows itself.
        if (monthly.exceedsSectorLimit20) {
            item { SectorLimitWarning(monthly) }
        }

        item { MonthSectionHeader() }

        // The day detail needs both a resolved day and at least one employee; without either,
        // nothing is shown between the section title and the list.
        if (dayInfo != null && monthly.rows.isNotEmpty()) {
            // The state lets the detail change the saved index, which is clamped again on the
            // next recomposition.
            item { EscalaMensalDayItem(monthly, safeDay, selectedDay, dayInfo)(this) }
        }

        // With no rows, a single banner replaces the per-employee items.
        if (monthly.rows.isEmpty()) {
            item { EmptyRowsMessage() }
        } else {
            // One lazy item per row, indexed by position; keys must be unique within a LazyColumn,
            // so rows are expected not to repeat an employee.
            items(
                count = monthly.rows.size,
                key = ItemKeyAt({ it.employee.id }, monthly.rows),
                contentType = EscalaMensalItemContentType(DefaultContentType, monthly.rows),
            ) { index ->
                with(EscalaMensalItemContent(monthly.rows, monthly, onEditProgramacao)) { Item(index) }
            }
        }
    }
}

/**
 * Indexed with mes - 1, so mes must lie in 1..12; any other value throws when the header is
 * composed.
 */
private val MONTH_NAMES = listOf(
    "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
    "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro",
)

/**
 * Arrow buttons sit on both sides of a centred title that takes all remaining width through
 * weight(1f).
 */
@Composable
private fun ParametersHeader(parameters: ScheduleParameters, onStepMonth: (Int) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, KitColors.line),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = { onStepMonth(-1) }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Mês anterior")
                }
                // One Text, so "Dezembro de 2026" can be found as a whole.
                Text(
                    "${MONTH_NAMES[parameters.mes - 1]} de ${parameters.ano}",
                    modifier = Modifier.weight(1f),
                    color = KitColors.purple,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                IconButton(onClick = { onStepMonth(1) }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Próximo mês")
                }
            }
            // An empty sector means all sectors, as in the top bar.
            Text(
                "Setor: ${parameters.setorSelecionado.ifEmpty { "Todos os setores" }}",
                color = KitColors.ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Weekly load, daily shift and break are all stored as minutes and shown through the
            // same HH:MM formatter.
            Text(
                "Carga semanal ${ScheduleEngine.formatMinutesToHHMM(parameters.cargaSemanalMin)} · " +
                    "Jornada ${ScheduleEngine.formatMinutesToHHMM(parameters.jornadaDiariaMin)} · " +
                    "Intervalo ${ScheduleEngine.formatMinutesToHHMM(parameters.intervaloMin)}",
                color = KitColors.muted,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * The employee count, the daily average and the month's total hours split the row into three equal
 * widths.
 */
@Composable
private fun TotalsCard(monthly: MonthlyScheduleResult, media: String, totalHorasMes: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        KpiMiniCard("Colaboradores", monthly.rows.size.toString(), Modifier.weight(1f))
        KpiMiniCard("Média/dia", media, Modifier.weight(1f))
        KpiMiniCard("Horas do mês", ScheduleEngine.formatMinutesToHHMM(totalHorasMes), Modifier.weight(1f))
    }
}

@Composable
private fun SectorLimitWarning(monthly: MonthlyScheduleResult) {
    InfoBanner(
        "Este setor tem ${monthly.rows.size} colaboradores, acima do limite de 20.",
        background = KitColors.redBg,
        contentColor = KitColors.redText,
    )
}

@Composable
private fun MonthSectionHeader() {
    Text("Escala do mês", color = KitColors.purple, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun EmptyRowsMessage() {
    InfoBanner(
        "Nenhum colaborador ativo neste setor.",
        background = Color.White,
        contentColor = KitColors.muted,
    )
}

/**
 * Draws one employee's card: name and details beside the status pill, a row of day counts and
 * hours, the mini calendar and the button that requests editing for this row.
 */
@Composable
internal fun EscalaMensalCardContent(
    monthly: MonthlyScheduleResult,
    row: EmployeeScheduleSummary,
    onEditProgramacao: (String) -> Unit,
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(row.employee.nome, color = KitColors.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // An empty cargo shows "Sem cargo" and an empty entrada shows a dash, so the line
                // never has blank gaps between separators.
                Text(
                    "Mat. ${row.employee.matricula} · ${row.employee.cargo.ifEmpty { "Sem cargo" }} · " +
                        "Entrada ${row.employee.entrada.ifEmpty { "–" }}",
                    color = KitColors.muted,
                    fontSize = 11.sp,
                )
            }
            ProgrammingStatusPill(row.programmingStatus)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The four day-count boxes get equal weight, each coloured to match its kind of day.
            StatBox("T", row.diasTrabalho.toString(), KitColors.mintText, Modifier.weight(1f))
            StatBox("F", row.diasFolga.toString(), KitColors.lavText, Modifier.weight(1f))
            StatBox("FE", row.diasFerias.toString(), KitColors.blueText, Modifier.weight(1f))
            StatBox("AF", row.diasAfastado.toString(), KitColors.pinkText, Modifier.weight(1f))
            // Wider than the day counts, since the hours read like "176:24".
            StatBox(
                "Horas",
                ScheduleEngine.formatMinutesToHHMM(row.horasMesMin),
                KitColors.purple,
                Modifier.weight(1.6f),
            )
        }
        // Day 1's weekday gives the leading empty cells; days pairs each day number with its code.
        MonthMiniCalendarGrid(
            offset = monthly.monthDays.firstOrNull()?.weekdayIndex ?: 0,
            days = monthly.monthDays.map { it.day }.zip(row.days),
        )
        // The click handler is built from the callback and this row, so the edit request carries
        // this row's data.
        Button(
            onClick = EditProgramacaoAction(onEditProgramacao, row),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = KitColors.purple),
        ) { Text("Programar") }
    }
}

/**
 * A small white card with a muted label above a bold value; the caller passes the modifier that
 * sets its width.
 */
@Composable
private fun KpiMiniCard(label: String, value: String, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, KitColors.line),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(label, color = KitColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(2.dp))
            Text(value, color = KitColors.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A compact label and value on the shared background colour; the caller chooses the value colour
 * and the width weight.
 */
@Composable
private fun StatBox(label: String, value: String, valueColor: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(KitColors.background)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, color = KitColors.muted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        Text(value, color = valueColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Worked case: offset 3 and 31 days give 34 cells, which chunked(7) splits into five weeks of 7,
 * 7, 7, 7 and 6 cells. The zip in the caller stops at the shorter of monthDays and row.days, so
 * extra entries on either side are dropped.
 */
@Composable
private fun MonthMiniCalendarGrid(offset: Int, days: List<Pair<Int, EffectiveDayCode>>) {
    // Leading empty cells shift the first day under its weekday column.
    val cells = List(offset) { null } + days
    // Only the last week can be shorter than 7 cells.
    val weeks = cells.chunked(7)

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // One equally weighted header cell per label, so the header lines up with the seven
            // weighted cells of each week row.
            WEEKDAY_LABELS.forEach { lb ->
                Text(
                    lb,
                    modifier = Modifier.weight(1f),
                    color = KitColors.muted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
        weeks.forEach { wk ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Every week row always lays out 7 slots. getOrNull fills the missing tail of the
                // last week with spacers, and null cells are the leading blanks before day 1.
                for (i in 0 until 7) {
                    val cell = wk.getOrNull(i)
                    if (cell == null) {
                        Spacer(Modifier.weight(1f).height(34.dp))
                        continue
                    }
                    // Each non-null cell pairs a day number with that employee's day code.
                    val (dd, code) = cell
                    // dayCodeColors gives the background and text colour for the code, used as a
                    // pair.
                    val (bg, fg) = dayCodeColors(code)
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(34.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(bg),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // The day number is padded to two digits and drawn small at 75% opacity,
                        // so the code below it stands out.
                        Text(
                            ScheduleEngine.pad2(dd),
                            color = fg.copy(alpha = 0.75f),
                            fontSize = 8.sp,
                            lineHeight = 9.sp,
                        )
                        // An empty code shows a dash, so every day cell carries a visible mark.
                        Text(
                            code.code.ifEmpty { "–" },
                            color = fg,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 12.sp,
                        )
                    }
                }
            }
        }
    }
}
