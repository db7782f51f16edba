/*
 * Lists employees in a scrolling column, narrowed by a free-text search and an optional status
 * filter, and opens an edit dialog whenever `editing` holds an employee. The screen keeps only UI
 * state. The list comes from the caller, and changes go back out through `onUpsert` and
 * `onDelete`. The dialog keeps its own copy of every field. It checks required fields and repeated
 * registration numbers before passing an updated copy of the employee to `onSave`, which forwards
 * it to `onUpsert` and clears `editing` to close the dialog.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.STANDARD_ENTRY_TIMES
import com.dalnetec.escalas.ui.components.EmployeeStatusPill
import com.dalnetec.escalas.ui.components.InfoBanner
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * Base de Funcionários: busca + filtros por situação + cadastro
 * manual/edição/exclusão de colaboradores.
 */
@Composable
fun BaseFuncionariosScreen(
    employees: List<Employee>,
    selectedSector: String,
    onUpsert: (Employee) -> Unit,
    onDelete: (id: String, nome: String) -> Unit,
) {
    // Holds the raw text as typed; trimming and lowercasing happen only when filtering, so the
    // field shows exactly what the user entered.
    var query by remember { mutableStateOf("") }
    // A null value means no status filter, so every situation passes.
    var statusFilter by remember { mutableStateOf<EmployeeStatus?>(null) }
    // Any non-null value shows the dialog at the end of this function: a blank employee for a new
    // entry, or a listed one for editing.
    var editing by remember { mutableStateOf<Employee?>(null) }

    // Recomputed only when the `employees` list changes, not on each search keystroke.
    val duplicates = remember(employees) { ScheduleEngine.getDuplicateMatriculas(employees) }
    // Both tests must pass. For example, the query " Ana " becomes "ana" and matches a name
    // "Mariana" or a post containing "ana", because each of the four fields is checked with a
    // case-insensitive substring match.
    val filtered = remember(employees, query, statusFilter) {
        val q = query.trim().lowercase()
        employees.filter { e ->
            (statusFilter == null || e.situacao == statusFilter) &&
                (
                    q.isEmpty() ||
                        listOf(e.nome, e.matricula, e.setor, e.cargo)
                            .any { it.lowercase().contains(q) }
                    )
        }
    }

    // Item order is header, optional duplicate warning, search field, status filter, then one row
    // per filtered employee.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The new blank employee takes its id and other unset fields from the `Employee`
            // defaults; the dialog labels it "Novo" only while that id is absent from `employees`.
            SectorHeader(
                selectedSector = selectedSector,
                totalCount = employees.size,
                onAdd = {
                    editing = Employee(
                        nome = "",
                        matricula = "",
                        setor = "",
                        cargo = "",
                    )
                },
            )
        }

        // The warning item exists only when at least one registration number repeats.
        if (duplicates.isNotEmpty()) {
            item {
                DuplicatesWarning(duplicates)
            }
        }

        item {
            // Barra de pesquisa (nome, matrícula, cargo ou setor).
            SearchField(
                query = query,
                onQueryChange = { query = it },
            )
        }

        item {
            StatusFilterRow(statusFilter, onSelect = { statusFilter = it })
        }

        // Keying rows by id keeps each row's identity stable as the filter changes; ids must be
        // unique in the list, since LazyColumn rejects repeated keys.
        items(filtered, key = { it.id }) { emp ->
            EmployeeRow(emp, onEdit = { editing = it }, onDelete = onDelete)
        }
    }

    // The dialog sits outside the LazyColumn so scrolling does not affect it; both dismiss and a
    // successful save set `editing` to null, which removes it.
    editing?.let { emp ->
        EmployeeEditDialog(
            employee = emp,
            existingEmployees = employees,
            onDismiss = { editing = null },
            onSave = {
                onUpsert(it)
                editing = null
            },
        )
    }
}

/** Diálogo de cadastro/edição de um colaborador (com validação de duplicidade). */
@Composable
private fun EmployeeEditDialog(
    employee: Employee,
    existingEmployees: List<Employee>,
    onDismiss: () -> Unit,
    onSave: (Employee) -> Unit,
) {
    // Every field is seeded from `employee` only when the dialog first enters composition; later
    // changes to `employee` do not reset these values.
    var matricula by remember { mutableStateOf(employee.matricula) }
    var nome by remember { mutableStateOf(employee.nome) }
    var setor by remember { mutableStateOf(employee.setor) }
    var cargo by remember { mutableStateOf(employee.cargo) }
    // An empty start time is shown as "07:00" and is saved that way unless the user picks another
    // value.
    var entrada by remember { mutableStateOf(employee.entrada.ifEmpty { "07:00" }) }
    var situacao by remember { mutableStateOf(employee.situacao) }
    var dataInicial by remember { mutableStateOf(employee.dataInicial) }
    var dataFinal by remember { mutableStateOf(employee.dataFinal) }
    // Set only by the save checks and shown at the top of the form; it stays visible until a later
    // save attempt succeeds and the dialog closes.
    var error by remember { mutableStateOf<String?>(null) }
    var showTimeMenu by remember { mutableStateOf(false) }
    var showStatusMenu by remember { mutableStateOf(false) }

    // The title says "Editar" only when some listed employee already has this id.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = if (existingEmployees.any { it.id == employee.id }) "Editar colaborador" else "Novo colaborador",
                color = KitColors.purple,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                if (error != null) {
                    // `error` is a delegated property, so the null check above cannot smart-cast
                    // it and `!!` is needed to read it.
                    Text(error!!, color = KitColors.redText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                OutlinedTextField(matricula, { matricula = it }, label = { Text("Matrícula") }, singleLine = true)
                OutlinedTextField(nome, { nome = it }, label = { Text("Nome") }, singleLine = true)
                OutlinedTextField(setor, { setor = it }, label = { Text("Setor") }, singleLine = true)
                OutlinedTextField(cargo, { cargo = it }, label = { Text("Cargo") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Entrada
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Entrada", fontSize = 11.sp, color = KitColors.muted)
                        // The button only opens the menu; the menu items report the chosen time
                        // and the closing of the menu through separate callbacks.
                        OutlinedButton(onClick = { showTimeMenu = true }, modifier = Modifier.fillMaxWidth()) {
                            Text(entrada)
                        }
                        DropdownMenu(expanded = showTimeMenu, onDismissRequest = { showTimeMenu = false }) {
                            TimeMenuItems(entrada, onSelect = { entrada = it }, onClosed = { showTimeMenu = false })
                        }
                    }
                    // Situação
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Situação", fontSize = 11.sp, color = KitColors.muted)
                        // The button shows the status's label, as the menu items do.
                        OutlinedButton(onClick = { showStatusMenu = true }, modifier = Modifier.fillMaxWidth()) {
                            Text(situacao.label)
                        }
                        DropdownMenu(expanded = showStatusMenu, onDismissRequest = { showStatusMenu = false }) {
                            StatusMenuItems(situacao, onSelect = { situacao = it }, onClosed = { showStatusMenu = false })
                        }
                    }
                }
                // Date fields appear only for vacation or leave. Text typed into them stays in
                // state when another status is chosen, but the save step clears both dates in that
                // case.
                if (situacao == EmployeeStatus.FERIAS || situacao == EmployeeStatus.AFASTADO) {
                    Spacer(Modifier.height(4.dp))
                    OutlinedTextField(
                        dataInicial,
                        { dataInicial = it },
                        label = { Text("Início") },
                        placeholder = { Text("aaaa-mm-dd") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        dataFinal,
                        { dataFinal = it },
                        label = { Text("Fim") },
                        placeholder = { Text("aaaa-mm-dd") },
                        singleLine = true,
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val mat = matricula.trim()
                    val n = nome.trim()
                    val s = setor.trim()
                    if (mat.isEmpty() || n.isEmpty() || s.isEmpty()) {
                        // Fields are trimmed first, so input made only of spaces counts as empty;
                        // returning keeps the dialog open with this message.
                        error = "Matrícula, Nome e Setor são obrigatórios."
                        return@Button
                    }
                    val dup = existingEmployees.firstOrNull { it.id != employee.id && it.matricula.trim() == mat }
                    if (dup != null) {
                        // The duplicate check compares trimmed registration numbers and skips the
                        // employee's own id. Saving an edit with an unchanged number passes, but a
                        // new "123" clashes with a stored "123 ".
                        error = "Matrícula #$mat já pertence a ${dup.nome}."
                        // Returning here leaves the dialog open and the entered values intact so
                        // the user can correct the number.
                        return@Button
                    }
                    // Datas só são mantidas para férias ou afastamento.
                    val keepDates = situacao == EmployeeStatus.FERIAS || situacao == EmployeeStatus.AFASTADO
                    onSave(
                        employee.copy(
                            matricula = mat,
                            nome = n,
                            setor = s,
                            cargo = cargo.trim(),
                            entrada = entrada.trim(),
                            situacao = situacao,
                            dataInicial = if (keepDates) dataInicial.trim() else "",
                            dataFinal = if (keepDates) dataFinal.trim() else "",
                        ),
                    )
                },
                colors = ButtonDefaults.buttonColors(containerColor = KitColors.emerald),
            ) { Text("Salvar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar", color = KitColors.purpleDark) }
        },
    )
}

@Composable
private fun SectorHeader(
    selectedSector: String,
    totalCount: Int,
    onAdd: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // An empty sector means every sector, as in the top bar.
            Text(
                selectedSector.ifEmpty { "Todos os setores" },
                color = KitColors.purple,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                if (totalCount == 1) "1 colaborador" else "$totalCount colaboradores",
                color = KitColors.muted,
                fontSize = 12.sp,
            )
        }
        Button(
            onClick = onAdd,
            colors = ButtonDefaults.buttonColors(containerColor = KitColors.emerald),
        ) {
            Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.padding(end = 4.dp))
            Text("Adicionar")
        }
    }
}

@Composable
private fun DuplicatesWarning(duplicates: Set<String>) {
    InfoBanner(text = "Matrículas repetidas: ${duplicates.sorted().joinToString(", ")}")
}

@Composable
private fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Buscar (nome, matrícula, cargo ou setor)") },
        singleLine = true,
    )
}

/** "Todos" (null) and one chip per status; the chips scroll sideways on narrow screens. */
@Composable
private fun StatusFilterRow(
    statusFilter: EmployeeStatus?,
    onSelect: (EmployeeStatus?) -> Unit,
) {
    val colors = FilterChipDefaults.filterChipColors(
        selectedContainerColor = KitColors.lavBg,
        selectedLabelColor = KitColors.purple,
    )
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        FilterChip(
            selected = statusFilter == null,
            onClick = { onSelect(null) },
            label = { Text("Todos") },
            colors = colors,
        )
        EmployeeStatus.entries.forEach { status ->
            FilterChip(
                selected = statusFilter == status,
                onClick = { onSelect(status) },
                label = { Text(status.label) },
                colors = colors,
            )
        }
    }
}

@Composable
private fun EmployeeRow(
    emp: Employee,
    onEdit: (Employee) -> Unit,
    onDelete: (id: String, nome: String) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, KitColors.line),
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, top = 10.dp, bottom = 10.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(emp.nome, color = KitColors.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(
                    if (emp.cargo.isBlank()) "#${emp.matricula}" else "#${emp.matricula} · ${emp.cargo}",
                    color = KitColors.muted,
                    fontSize = 12.sp,
                )
                Text(
                    "${emp.setor} · Entrada ${emp.entrada.ifEmpty { "—" }}",
                    color = KitColors.muted,
                    fontSize = 12.sp,
                )
                EmployeeStatusPill(emp.situacao)
            }
            IconButton(onClick = { onEdit(emp) }) {
                Icon(Icons.Default.Edit, contentDescription = "Editar ${emp.nome}", tint = KitColors.violet)
            }
            IconButton(onClick = { onDelete(emp.id, emp.nome) }) {
                Icon(Icons.Default.Delete, contentDescription = "Excluir ${emp.nome}", tint = KitColors.redText)
            }
        }
    }
}

/** One item per standard time; the current one carries a check mark. */
@Composable
private fun TimeMenuItems(
    entrada: String,
    onSelect: (String) -> Unit,
    onClosed: () -> Unit,
) {
    STANDARD_ENTRY_TIMES.forEach { time ->
        DropdownMenuItem(
            text = { Text(time) },
            onClick = {
                onSelect(time)
                onClosed()
            },
            leadingIcon = if (time == entrada) {
                { Icon(Icons.Default.Check, contentDescription = null, tint = KitColors.emerald) }
            } else {
                null
            },
        )
    }
}

/** One item per status, labelled as the status pills are; the current one carries a check mark. */
@Composable
private fun StatusMenuItems(
    situacao: EmployeeStatus,
    onSelect: (EmployeeStatus) -> Unit,
    onClosed: () -> Unit,
) {
    EmployeeStatus.entries.forEach { status ->
        DropdownMenuItem(
            text = { Text(status.label) },
            onClick = {
                onSelect(status)
                onClosed()
            },
            leadingIcon = if (status == situacao) {
                { Icon(Icons.Default.Check, contentDescription = null, tint = KitColors.emerald) }
            } else {
                null
            },
        )
    }
}
