/*
 * Turns the app's data state into a three-sheet XLSX workbook (parameters, employees, schedule
 * programs) and rebuilds it from one. Each sheet is a header row followed by data rows. Export
 * writes each record's fields in the order of its column list. Import first turns every sheet into
 * maps from header name to cell text, using readTable and Row.text, and then rebuilds the model,
 * filling each missing cell with a default. The column lists are what both directions share:
 * export depends on their order and import on their names. Checklists are not stored in the
 * workbook, so import takes them from the caller.
 */
package com.dalnetec.escalas.data

import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.ScheduleProgramRow
import java.io.InputStream
import java.io.OutputStream
import org.dhatim.fastexcel.Workbook
import org.dhatim.fastexcel.Worksheet
import org.dhatim.fastexcel.reader.CellType
import org.dhatim.fastexcel.reader.ReadableWorkbook
import org.dhatim.fastexcel.reader.Row

object XlsxManager {
    /**
     * Export writes these sheet names and import looks them up by the same names, so renaming one
     * breaks reading files that were already exported.
     */
    private const val SHEET_PARAMETERS = "Parametros"
    private const val SHEET_EMPLOYEES = "Colaboradores"
    private const val SHEET_PROGRAMS = "Programacao"

    /**
     * The value list in exportToStream must follow this order exactly, because the header cell and
     * the value share a column index.
     */
    private val parameterColumns = listOf(
        "ano", "mes", "cargaSemanalMin", "jornadaDiariaMin", "intervaloMin", "setorSelecionado",
    )
    private val employeeColumns = listOf(
        "id", "matricula", "nome", "setor", "entrada", "situacao", "dataInicial", "dataFinal", "cargo",
    )
    /**
     * Only these columns turn a numeric cell into a date string when reading.
     */
    private val dateColumns = setOf("dataInicial", "dataFinal")
    /**
     * The list always has 31 entries, dia1 to dia31, whatever the month's length, so every program
     * row reads and writes 31 day cells.
     */
    private val dayColumns = (1..31).map { "dia$it" }
    private val programColumns = listOf("id", "matricula", "competencia") + dayColumns

    fun exportToStream(state: AppDataState, output: OutputStream) {
        // Everything written to output goes through this Workbook and is not complete until finish
        // is called at the end.
        val workbook = Workbook(output, "Escalas", "1.0")

        workbook.newWorksheet(SHEET_PARAMETERS).apply {
            // Row 0 holds the header names that readTable later uses as map keys, and the single
            // parameters record goes in row 1.
            writeRow(0, parameterColumns)
            with(state.parameters) {
                writeRow(1, listOf(ano, mes, cargaSemanalMin, jornadaDiariaMin, intervaloMin, setorSelecionado))
            }
        }

        workbook.newWorksheet(SHEET_EMPLOYEES).apply {
            writeRow(0, employeeColumns)
            // Data rows start at 1 because row 0 is the header. situacao is written as its label,
            // and import reads it back with fromLabel.
            state.employees.forEachIndexed { index, employee ->
                with(employee) {
                    writeRow(
                        index + 1,
                        listOf(id, matricula, nome, setor, entrada, situacao.label, dataInicial, dataFinal, cargo),
                    )
                }
            }
        }

        workbook.newWorksheet(SHEET_PROGRAMS).apply {
            writeRow(0, programColumns)
            state.programs.forEachIndexed { index, row ->
                writeRow(index + 1, listOf(row.id, row.matricula, row.competencia) + row.days.map { it.code })
            }
        }

        // This must come after the last sheet is written, or the workbook is left unfinished.
        workbook.finish()
    }

    fun importFromStream(input: InputStream, checklists: Map<String, ChecklistMeta>): AppDataState {
        // Only failures while reading the workbook are wrapped here. The missing-sheet errors
        // below are thrown outside this try and keep their own message.
        val sheets = try {
            ReadableWorkbook(input).use { workbook ->
                workbook.sheets.iterator().asSequence().associate { it.name to readTable(it.read()) }
            }
        } catch (e: Exception) {
            throw IllegalArgumentException("Planilha XLSX inválida: ${e.message ?: e.javaClass.simpleName}", e)
        }

        // The parameters and employees sheets are required. The programs sheet is optional and
        // becomes an empty list when it is absent.
        val parameterRows = sheets[SHEET_PARAMETERS]
            ?: throw IllegalArgumentException("Planilha XLSX inválida: aba \"$SHEET_PARAMETERS\" não encontrada.")
        val employeeRows = sheets[SHEET_EMPLOYEES]
            ?: throw IllegalArgumentException("Planilha XLSX inválida: aba \"$SHEET_EMPLOYEES\" não encontrada.")

        // Same fallbacks as AppRepository.fromJson, per missing cell.
        val params = parameterRows.firstOrNull().orEmpty()
        val parameters = ScheduleParameters(
            ano = params.int("ano", 2026),
            mes = params.int("mes", 12).coerceIn(1, 12),
            cargaSemanalMin = params.int("cargaSemanalMin", 2520),
            jornadaDiariaMin = params.int("jornadaDiariaMin", 504),
            intervaloMin = params.int("intervaloMin", 60),
            setorSelecionado = params["setorSelecionado"] ?: "",
        )

        // i counts only rows that survived readTable's empty-row filter. A third non-empty row
        // with no id therefore gets "emp-2".
        val employees = employeeRows.mapIndexed { i, item ->
            Employee(
                id = item["id"] ?: "emp-$i",
                matricula = item["matricula"] ?: "",
                nome = item["nome"] ?: "",
                setor = item["setor"] ?: "",
                entrada = item["entrada"] ?: "",
                situacao = EmployeeStatus.fromLabel(item["situacao"] ?: "Ativo"),
                dataInicial = item["dataInicial"] ?: "",
                dataFinal = item["dataFinal"] ?: "",
                cargo = item["cargo"] ?: "",
            )
        }

        // Day cells are always read from the 31 dayColumns names, so a missing cell turns into
        // fromCode("").
        val programs = sheets[SHEET_PROGRAMS].orEmpty().mapIndexed { i, item ->
            ScheduleProgramRow(
                id = item["id"] ?: "prog-$i",
                matricula = item["matricula"] ?: "",
                competencia = item["competencia"] ?: "",
                days = dayColumns.map { ProgramDayCode.fromCode(item[it] ?: "") },
            )
        }

        return AppDataState(
            parameters = parameters,
            employees = employees,
            programs = programs,
            checklists = checklists,
        )
    }

    /**
     * Numbers are written as numeric cells and everything else as text. For example, ano 2026 is
     * stored as a number, while a date string stays text.
     */
    private fun Worksheet.writeRow(row: Int, values: List<Any>) {
        values.forEachIndexed { column, value ->
            if (value is Number) value(row, column, value) else value(row, column, value.toString())
        }
    }

    /**
     * Maps each row under the header to header name -> cell text. Empty cells are left out, so
     * they fall back to the defaults, and rows with no value at all are skipped.
     */
    private fun readTable(rows: List<Row>): List<Map<String, String>> {
        // A sheet with no rows, or with only a header, gives an empty list.
        val header = rows.firstOrNull() ?: return emptyList()
        // Header names are read without the date conversion. A blank header cell gives a null
        // name, and that whole column is then ignored.
        val names = (0 until header.cellCount).map { header.text(it) }
        return rows.drop(1)
            .map { row ->
                names.withIndex().mapNotNull { (column, name) ->
                    val value = row.text(column, asDate = name in dateColumns)
                    // If two header cells share a name, toMap keeps the later column's value.
                    if (name == null || value == null) null else name to value
                }.toMap()
            }
            .filter { it.isNotEmpty() }
    }

    // Numbers may come back as numeric cells (2026) or as text ("2026"). A numeric cell in a date
    // column is a spreadsheet date (a day count) and is read back in the app's form, yyyy-MM-dd.
    private fun Row.text(column: Int, asDate: Boolean = false): String? {
        // A cell that is absent from the row counts the same as an empty one.
        val cell = getOptionalCell(column).orElse(null) ?: return null
        val value = when {
            cell.type != CellType.NUMBER -> cell.text
            // For example, a numeric day count in dataInicial comes back as a string such as
            // "2026-03-01".
            asDate -> cell.asDate().toLocalDate().toString()
            else -> cell.asNumber().stripTrailingZeros().toPlainString()
        }
        // Empty text becomes null, so readTable drops the cell and the caller's default applies.
        return value?.takeIf { it.isNotEmpty() }
    }

    /**
     * Parsing through BigDecimal accepts "2026" and "2026.0". toInt then drops the fraction, so
     * "504.9" gives 504. Any text that is not a number, and any missing key, falls back to
     * default.
     */
    private fun Map<String, String>.int(key: String, default: Int): Int =
        this[key]?.trim()?.toBigDecimalOrNull()?.toInt() ?: default
}
