/*
 * Lets the user edit one employee's monthly work/off program for the chosen month and sector.
 * ProgramacaoScreen filters employees by sector, picks one, and lists a header, the employee and
 * brush selectors, and the editing card in a LazyColumn. ProgramacaoCardBody shows the status and
 * totals, the 5x2 pattern menu and the clear action, and ProgramDayGrid draws the month as a
 * calendar aligned to weekdays. No program data is changed in this code: each edit goes out
 * through onSetDay, onApply5x2, onClearRow or onRemoveDuplicate, keyed by matrícula and
 * competência, and the result comes back through state.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.EffectiveDayCode
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.MonthDayInfo
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ProgrammingStatus
import com.dalnetec.escalas.model.ScheduleProgramRow
import com.dalnetec.escalas.model.WEEKDAY_LABELS
import com.dalnetec.escalas.ui.components.ProgrammingStatusPill
import com.dalnetec.escalas.ui.components.StatusPill
import com.dalnetec.escalas.ui.components.dayCodeColors
import com.dalnetec.escalas.ui.theme.KitColors

// The static content of this file (empty card, 5x2 button, "Limpar mês" icon, "Remover linha
// duplicada" text) comes from ProgramacaoStaticContent.

// Day-off pairs for 5x2 (0 = Dom … 6 = Sáb); the engine's default Sáb + Dom comes first.
private val OFF_DAY_PAIRS = listOf(6 to 0, 0 to 1, 1 to 2, 2 to 3, 3 to 4, 4 to 5, 5 to 6)

/**
 * Top of the Programação tab. It gets the whole data state plus an optional matrícula to focus on,
 * and passes edits out through four callbacks. Each callback's first two arguments are the
 * selected employee's matrícula and the competência key.
 */
@Composable
fun ProgramacaoScreen(
    state: AppDataState,
    focusMatricula: String?,
    onSetDay: (String, String, Int, ProgramDayCode) -> Unit,
    onApply5x2: (String, String, Int, Int) -> Unit,
    onClearRow: (String, String) -> Unit,
    onRemoveDuplicate: (String, String) -> Unit,
) {
    val ano = state.parameters.ano
    val mes = state.parameters.mes
    val sector = state.parameters.setorSelecionado.trim()
    // This key goes with every callback, so edits always target the month set in the parameters,
    // not a month chosen on this screen.
    val competencia = ScheduleEngine.getCompetenciaKey(ano, mes)
    // The month's day list is rebuilt only when the year or month changes.
    val monthDays = remember(ano, mes) { ScheduleEngine.getMonthDays(ano, mes) }
    // An empty sector means all sectors, as in the top bar.
    val employees = remember(state.employees, sector) {
        // Both sides are trimmed before comparing, so " Loja " matches "Loja". The ALL_SECTORS
        // value also keeps every employee.
        state.employees.filter { sector.isEmpty() || sector == ScheduleEngine.ALL_SECTORS || it.setor.trim() == sector }
    }
    // A new focus from Escala or Validar drops the user's own pick.
    var pickedId by rememberSaveable(focusMatricula) { mutableStateOf<String?>(null) }
    // The selection is resolved in three steps: the user's pick first, then the focused matrícula,
    // then the first employee. For example, a picked id that the sector filter has removed is
    // skipped, and the focus or the first employee takes over.
    val selectedEmp = employees.firstOrNull { it.id == pickedId }
        ?: employees.firstOrNull { it.matricula.trim() == focusMatricula?.trim() }
        ?: employees.firstOrNull()
    // Plain remember is used here, so the menu starts closed again after the state is restored.
    val showPatternMenu = remember { mutableStateOf(false) }
    // The brush starts as CYCLE and survives recreation. The state object itself goes to the
    // selectors, which change it, and to the card, which reads it.
    val brush = rememberSaveable { mutableStateOf(BrushMode.CYCLE) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header is always shown, even when the sector has no employees.
        item { ProgramacaoHeader(competencia, sector) }

        // selectedEmp is null only when the filtered list is empty, so the empty card appears
        // exactly in that case.
        if (selectedEmp == null) {
            item(content = ProgramacaoStaticContent.emptySectorCard)
        } else {
            // A chip tap stores only the id. Selection is worked out again on the next
            // recomposition through the fallback chain above.
            item { ProgramacaoSelectors(employees, selectedEmp, { pickedId = it.id }, brush) }
            item {
                // The value ProgramacaoCardItem returns is called with this LazyItemScope so that
                // it renders as the content of this item.
                ProgramacaoCardItem(
                    selectedEmp, competencia, state, monthDays, onRemoveDuplicate, onClearRow,
                    showPatternMenu, onApply5x2, brush, onSetDay,
                )(this)
            }
        }
    }
}

@Composable
private fun ProgramacaoHeader(competencia: String, sector: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, KitColors.line),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Programação · $competencia", color = KitColors.purple, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(
                "Setor: ${sector.ifEmpty { "Todos os setores" }}",
                color = KitColors.muted,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Holds two scrollable chip rows: one chip per filtered employee, and one per BrushMode entry.
 * Tapping a chip only reports or stores the choice and edits no program data.
 */
@Composable
private fun ProgramacaoSelectors(
    employees: List<Employee>,
    selectedEmp: Employee,
    onPick: (Employee) -> Unit,
    brush: MutableState<BrushMode>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, KitColors.line),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The count shows the size of the sector-filtered list, not of all employees.
            Text("Colaborador (${employees.size})", color = KitColors.muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chip text joins name and matrícula, so it differs from the card's own texts.
                employees.forEach { emp ->
                    FilterChip(
                        selected = emp.id == selectedEmp.id,
                        onClick = { onPick(emp) },
                        label = { Text("${emp.nome} (#${emp.matricula})") },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = KitColors.purple,
                            selectedLabelColor = Color.White,
                        ),
                    )
                }
            }
            Text("Pincel", color = KitColors.muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip is drawn for each BrushMode entry, in declaration order. Tapping it
                // writes the shared state that the grid's tap handler reads.
                BrushMode.entries.forEach { mode ->
                    FilterChip(
                        selected = brush.value == mode,
                        onClick = { brush.value = mode },
                        label = { Text(mode.label) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = KitColors.purple,
                            selectedLabelColor = Color.White,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * The body of the editing card. row is null when the employee has no program row for the month,
 * and the grid then shows every day as empty. work and off are counts computed outside and only
 * displayed here.
 */
@Composable
internal fun ProgramacaoCardBody(
    status: ProgrammingStatus,
    onRemoveDuplicate: (String, String) -> Unit,
    selectedEmp: Employee,
    competencia: String,
    monthDays: List<MonthDayInfo>,
    work: Int,
    off: Int,
    onClearRow: (String, String) -> Unit,
    showPatternMenu: MutableState<Boolean>,
    onApply5x2: (String, String, Int, Int) -> Unit,
    row: ScheduleProgramRow?,
    brush: MutableState<BrushMode>,
    onSetDay: (String, String, Int, ProgramDayCode) -> Unit,
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(selectedEmp.nome, color = KitColors.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Matrícula #${selectedEmp.matricula}", color = KitColors.muted, fontSize = 12.sp)
            }
            ProgrammingStatusPill(status)
        }

        // The remove button appears only when the status is DUPLICADO. It sends the employee's
        // matrícula and competência so the caller can drop the extra row.
        if (status == ProgrammingStatus.DUPLICADO) {
            TextButton(
                onClick = { onRemoveDuplicate(selectedEmp.matricula, competencia) },
                content = ProgramacaoStaticContent.removeDuplicateLabel,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // T and F show the work and off totals passed in by the caller.
            StatusPill("T: $work", KitColors.mintBg, KitColors.mintText)
            StatusPill("F: $off", KitColors.lavBg, KitColors.lavText)
            // The weighted spacer pushes the 5x2 button and the clear icon to the right end of the
            // row.
            Spacer(Modifier.weight(1f))
            // The Box anchors the menu to the 5x2 button.
            Box {
                Button(
                    onClick = { showPatternMenu.value = true },
                    colors = ButtonDefaults.buttonColors(containerColor = KitColors.purple),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                    content = ProgramacaoStaticContent.pattern5x2ButtonContent,
                )
                DropdownMenu(
                    expanded = showPatternMenu.value,
                    onDismissRequest = { showPatternMenu.value = false },
                ) {
                    // Each pair becomes one menu entry. For example, the first entry, (6, 0),
                    // reads "Folgas Sáb + Dom" and calls onApply5x2(matrícula, competência, 6, 0)
                    // after closing the menu.
                    OFF_DAY_PAIRS.forEach { (a, b) ->
                        DropdownMenuItem(
                            text = { Text("Folgas ${WEEKDAY_LABELS[a]} + ${WEEKDAY_LABELS[b]}") },
                            onClick = {
                                showPatternMenu.value = false
                                onApply5x2(selectedEmp.matricula, competencia, a, b)
                            },
                        )
                    }
                }
            }
            // Clearing sends only matrícula and competência. What gets cleared is decided by the
            // caller.
            IconButton(
                onClick = { onClearRow(selectedEmp.matricula, competencia) },
                content = ProgramacaoStaticContent.clearMonthIcon,
            )
        }

        // The grid passes each tapped day as 1-based together with its current code. The code lets
        // the CYCLE brush step from the value on screen.
        ProgramDayGrid(monthDays, row) { day, code ->
            // Alternar goes empty → T → F → empty; the other brushes set one code.
            val next = when (brush.value) {
                BrushMode.T -> ProgramDayCode.TRABALHO
                BrushMode.F -> ProgramDayCode.FOLGA
                BrushMode.CLEAR -> ProgramDayCode.VAZIO
                BrushMode.CYCLE -> when (code) {
                    ProgramDayCode.VAZIO -> ProgramDayCode.TRABALHO
                    ProgramDayCode.TRABALHO -> ProgramDayCode.FOLGA
                    ProgramDayCode.FOLGA -> ProgramDayCode.VAZIO
                }
            }
            // The callback expects a 0-based index, so tapping day 5 sends 4. This matches the
            // grid, which reads row.days[day - 1].
            onSetDay(selectedEmp.matricula, competencia, day - 1, next)
        }
    }
}

/**
 * Draws the month as rows of seven cells. Each day cell shows its weekday label, its day number
 * and its program code, and a tap reports that day and code.
 */
@Composable
private fun ProgramDayGrid(
    monthDays: List<MonthDayInfo>,
    row: ScheduleProgramRow?,
    onTapDay: (Int, ProgramDayCode) -> Unit,
) {
    // Leading empty cells put the first day under its weekday, as in the Escala calendar.
    val offset = monthDays.firstOrNull()?.weekdayIndex ?: 0
    // The null cells fill the gap before day 1. For example, an offset of 3 with 31 days gives 34
    // cells, which chunked(7) splits into 5 rows with 6 cells in the last one.
    val weeks = (List(offset) { null } + monthDays).chunked(7)

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        weeks.forEach { wk ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The loop always runs over all seven slots, so a short last row is padded with
                // spacers and the columns stay aligned.
                for (i in 0 until 7) {
                    val info = wk.getOrNull(i)
                    // Empty slots are spacers of the same weight and height as day cells, so they
                    // take up space but cannot be tapped.
                    if (info == null) {
                        Spacer(Modifier.weight(1f).height(52.dp))
                        continue
                    }
                    // A missing row, or a days list shorter than the day number, is shown as
                    // VAZIO.
                    val code = row?.days?.getOrNull(info.day - 1) ?: ProgramDayCode.VAZIO
                    // Each program code is mapped to the EffectiveDayCode of the same name, so
                    // this grid uses the same colors as the effective schedule views.
                    val (bg, fg) = dayCodeColors(
                        when (code) {
                            ProgramDayCode.TRABALHO -> EffectiveDayCode.TRABALHO
                            ProgramDayCode.FOLGA -> EffectiveDayCode.FOLGA
                            ProgramDayCode.VAZIO -> EffectiveDayCode.VAZIO
                        },
                    )
                    // "Dia 05" names the cell for accessibility and tests.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(52.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(bg)
                            .semantics { contentDescription = "Dia ${ScheduleEngine.pad2(info.day)}" }
                            .clickable { onTapDay(info.day, code) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Text(info.weekdayLabel, color = fg.copy(alpha = 0.75f), fontSize = 9.sp, lineHeight = 10.sp)
                        Text(ScheduleEngine.pad2(info.day), color = fg, fontSize = 11.sp, lineHeight = 12.sp)
                        // An empty code is shown as a dash so the cell never has a blank third
                        // line.
                        Text(
                            code.code.ifEmpty { "–" },
                            color = fg,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 14.sp,
                        )
                    }
                }
            }
        }
    }
}
