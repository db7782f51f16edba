/*
 * Builds a month's staffing schedule and its weekly checks from employees, monthly program rows
 * and parameters, with no stored state between calls. computeMonthlySchedule filters eligible
 * employees and resolves one code per day for each of them: vacation or leave periods first, then
 * their single program row. It then sums those codes into per-employee totals, daily staffing and
 * coverage by entry time. computeWeeklyValidation takes that result and rates each employee on a
 * six-week Sunday–Saturday grid. Its ano and mes must match the monthly call, because it reads
 * each employee's day list by day of the month.
 */
package com.dalnetec.escalas.engine

import com.dalnetec.escalas.model.EffectiveDayCode
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeScheduleSummary
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.EmployeeWeekValidation
import com.dalnetec.escalas.model.EmployeeWeeklyValidationRow
import com.dalnetec.escalas.model.HourlyCoverageRow
import com.dalnetec.escalas.model.MonthDayInfo
import com.dalnetec.escalas.model.MonthlyScheduleResult
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ProgrammingStatus
import com.dalnetec.escalas.model.STANDARD_ENTRY_TIMES
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.ScheduleProgramRow
import com.dalnetec.escalas.model.WEEKDAY_LABELS
import com.dalnetec.escalas.model.WeekDefinition
import com.dalnetec.escalas.model.WeekStatus
import com.dalnetec.escalas.model.WeeklyValidationResult
import java.time.LocalDate
import java.time.YearMonth

// --------------------------------------------------------------------------
// ENGINE DE CÁLCULO PURO
// --------------------------------------------------------------------------

object ScheduleEngine {

    /**
     * Sector value that disables filtering; computeMonthlySchedule treats a blank sector the same
     * way.
     */
    const val ALL_SECTORS = "__TODOS__"

    /**
     * Only pads up to two characters, so longer numbers pass through unchanged, e.g. 125 stays
     * "125".
     */
    fun pad2(n: Int) = n.toString().padStart(2, '0')

    /**
     * Program rows are matched to this key by exact string equality, so their competencia must use
     * the same year-hyphen-two-digit-month form.
     */
    fun getCompetenciaKey(ano: Int, mes: Int): String =
        "$ano-${pad2(mes)}"

    /** Número de dias no mês (ano, mes 1-12). */
    fun getDaysInMonth(ano: Int, mes: Int): Int =
        YearMonth.of(ano, mes).lengthOfMonth()

    /** Formata minutos totais como HH:MM. */
    fun formatMinutesToHHMM(totalMinutes: Int): String {
        // Negative totals clamp to zero, and hours are not wrapped at 24: 1500 minutes gives
        // "25:00".
        val m = totalMinutes.coerceAtLeast(0)
        return "${pad2(m / 60)}:${pad2(m % 60)}"
    }

    /** Lê "HH:MM" → minutos totais. Retorna null se inválido. */
    fun parseHHMMToMinutes(value: String): Int? {
        // After trimming, accepts one to three hour digits and minutes 00–59, e.g. " 7:05 " gives
        // 425 while "7:60" gives null.
        val match = Regex("^(\\d{1,3}):([0-5]\\d)$").matchEntire(value.trim()) ?: return null
        return match.groupValues[1].toInt() * 60 + match.groupValues[2].toInt()
    }

    /** Lista os dias do mês com metadados de calendário (índice 0=Dom…6=Sáb). */
    fun getMonthDays(ano: Int, mes: Int): List<MonthDayInfo> {
        // YearMonth.of throws for a month outside 1–12, so invalid parameters fail here rather
        // than returning an empty list.
        val total = getDaysInMonth(ano, mes)
        return (1..total).map { day ->
            val date = LocalDate.of(ano, mes, day)
            // dayOfWeek.value: 1=Mon,...,7=Sun → converter para 0=Sun
            val weekdayIndex = date.dayOfWeek.value % 7  // Sun→0, Mon→1, …, Sat→6
            MonthDayInfo(
                day = day,
                dateStr = date.toString(),
                weekdayIndex = weekdayIndex,
                weekdayLabel = WEEKDAY_LABELS[weekdayIndex],
                isWeekend = weekdayIndex == 0 || weekdayIndex == 6
            )
        }
    }

    /** Setores únicos e não-vazios da lista de colaboradores, ordenados. */
    fun getUniqueSectors(employees: List<Employee>): List<String> =
        employees
            .map { it.setor.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .sorted()

    /** Matrículas com mais de um colaborador cadastrado. */
    fun getDuplicateMatriculas(employees: List<Employee>): Set<String> {
        val counts = mutableMapOf<String, Int>()
        for (e in employees) {
            val m = e.matricula.trim()
            // Blank matrículas are skipped, so employees without one are never reported as
            // duplicates.
            if (m.isNotEmpty()) counts[m] = (counts[m] ?: 0) + 1
        }
        return counts.filter { it.value > 1 }.keys
    }

    /**
     * Status de programação mensal.
     * Retorna o status e as linhas encontradas para o colaborador na competência.
     */
    fun getEmployeeProgrammingStatus(
        employee: Employee,
        competencia: String,
        programs: List<ScheduleProgramRow>
    ): Pair<ProgrammingStatus, List<ScheduleProgramRow>> {
        // Both matrículas are trimmed, but only the program row's competencia is trimmed, so the
        // caller must pass an already trimmed key.
        val mat = employee.matricula.trim()
        val rows = programs.filter {
            it.matricula.trim() == mat && it.competencia.trim() == competencia
        }
        // Situation is checked before the row count, so FERIAS or AFASTADO is reported even with
        // zero or duplicate rows; this status ignores the dataInicial/dataFinal period.
        val status = when {
            employee.situacao == EmployeeStatus.FERIAS   -> ProgrammingStatus.FERIAS
            employee.situacao == EmployeeStatus.AFASTADO  -> ProgrammingStatus.AFASTADO
            rows.isEmpty()                                -> ProgrammingStatus.PENDENTE
            rows.size == 1                               -> ProgrammingStatus.CADASTRADO
            else                                         -> ProgrammingStatus.DUPLICADO
        }
        return Pair(status, rows)
    }

    /**
     * Código visual efetivo do dia (mês).
     * Ferias/Afastado têm PRIORIDADE sobre o padrão, mas respeitam o período.
     */
    fun computeEffectiveDayCode(
        employee: Employee,
        programRow: ScheduleProgramRow?,
        dateStr: String,       // YYYY-MM-DD
        dayIndexZeroBased: Int // 0=dia1, 30=dia31
    ): EffectiveDayCode {
        // Situação operacional tem prioridade (respeitando datas)
        if (employee.situacao == EmployeeStatus.FERIAS || employee.situacao == EmployeeStatus.AFASTADO) {
            val hasStart = employee.dataInicial.isNotBlank()
            val hasEnd   = employee.dataFinal.isNotBlank()
            // Dates are compared as strings, which follows calendar order only for zero-padded ISO
            // dates like those produced by LocalDate.toString. A blank bound leaves that side
            // open, so a start with a blank end covers every later day.
            val afterStart = !hasStart || dateStr >= employee.dataInicial
            val beforeEnd  = !hasEnd   || dateStr <= employee.dataFinal
            if (afterStart && beforeEnd) {
                return if (employee.situacao == EmployeeStatus.FERIAS)
                    EffectiveDayCode.FERIAS else EffectiveDayCode.AFASTADO
            }
        }
        // Used outside the vacation/leave period or for other situations. A null row or a days
        // list shorter than the index yields VAZIO.
        val code = programRow?.days?.getOrNull(dayIndexZeroBased) ?: ProgramDayCode.VAZIO
        return when (code) {
            ProgramDayCode.TRABALHO -> EffectiveDayCode.TRABALHO
            ProgramDayCode.FOLGA   -> EffectiveDayCode.FOLGA
            ProgramDayCode.VAZIO   -> EffectiveDayCode.VAZIO
        }
    }

    /**
     * Ponto de entrada principal: calcula escala mensal completa.
     * @param setorOverride substitui o setor selecionado nos parâmetros, quando informado.
     */
    fun computeMonthlySchedule(
        params: ScheduleParameters,
        employees: List<Employee>,
        programs: List<ScheduleProgramRow>,
        setorOverride: String? = null
    ): MonthlyScheduleResult {
        val competencia = getCompetenciaKey(params.ano, params.mes)
        val monthDays = getMonthDays(params.ano, params.mes)
        // A non-null override wins even when blank, and a blank filter then disables sector
        // filtering.
        val sectorFilter = (setorOverride ?: params.setorSelecionado).trim()
        // Duplicates are found across all employees before the sector filter, so a matrícula
        // repeated in another sector still excludes every holder.
        val duplicates = getDuplicateMatriculas(employees)

        // Filtra colaboradores elegíveis
        val eligible = employees.filter {
            val mat = it.matricula.trim()
            val nom = it.nome.trim()
            val sec = it.setor.trim()
            // INATIVO employees, blank names or matrículas and duplicated matrículas are dropped
            // before numbering and every total.
            mat.isNotEmpty() && nom.isNotEmpty() && it.situacao != EmployeeStatus.INATIVO
                && !duplicates.contains(mat)
                && (sectorFilter.isEmpty() || sectorFilter == ALL_SECTORS || sec == sectorFilter)
        }

        // controleInterno is the 1-based position among eligible employees, so it changes with the sector
        // filter.
        val rows = eligible.mapIndexed { idx, employee ->
            val (status, employeePrograms) = getEmployeeProgrammingStatus(employee, competencia, programs)
            // With zero or several program rows (PENDENTE or DUPLICADO) no row is used, so every
            // non-vacation day becomes VAZIO.
            val programRow = if (employeePrograms.size == 1) employeePrograms.first() else null

            val days = monthDays.mapIndexed { i, info ->
                computeEffectiveDayCode(employee, programRow, info.dateStr, i)
            }

            // VAZIO days fall in none of these four counts, so the counts can sum to less than the
            // month length.
            val sched = days.count { it == EffectiveDayCode.TRABALHO }
            val off   = days.count { it == EffectiveDayCode.FOLGA }
            val vac   = days.count { it == EffectiveDayCode.FERIAS }
            val aff   = days.count { it == EffectiveDayCode.AFASTADO }
            // Hours come only from TRABALHO days, e.g. 22 days × 480 min = 10560 min, which
            // formats as "176:00".
            val totalMin = sched * params.jornadaDiariaMin

            EmployeeScheduleSummary(
                employee = employee,
                controleInterno = idx + 1,
                programmingStatus = status,
                days = days,
                diasTrabalho = sched,
                diasFolga = off,
                diasFerias = vac,
                diasAfastado = aff,
                horasMesMin = totalMin
            )
        }

        // Dimensionamento
        val staffing = monthDays.indices.map { i ->
            rows.count { it.days[i] == EffectiveDayCode.TRABALHO }
        }

        // Cobertura horária
        val knownEntries = STANDARD_ENTRY_TIMES.toSet()
        // An employee counts toward an entry row only when the trimmed entrada equals that
        // standard time exactly.
        val coverageByEntry = STANDARD_ENTRY_TIMES.map { time ->
            val cbd = monthDays.indices.map { i ->
                rows.count { it.employee.entrada.trim() == time && it.days[i] == EffectiveDayCode.TRABALHO }
            }
            HourlyCoverageRow(entrada = time, countsByDay = cbd, totalMes = cbd.sum())
        }

        // Working employees whose entrada is blank or nonstandard are counted here, so they still
        // appear in the per-day totals.
        val outsideStandard = monthDays.indices.map { i ->
            rows.count {
                val e = it.employee.entrada.trim()
                !knownEntries.contains(e) && it.days[i] == EffectiveDayCode.TRABALHO
            }
        }
        // Per-day total is the sum of all standard-entry counts plus the nonstandard count for
        // that day.
        val totalCoverage = monthDays.indices.map { i ->
            coverageByEntry.sumOf { it.countsByDay[i] } + outsideStandard[i]
        }

        // rows.size is the eligible count after the sector filter.
        return MonthlyScheduleResult(
            competencia = competencia,
            monthDays = monthDays,
            rows = rows,
            exceedsSectorLimit20 = rows.size > 20,
            dailyTotals = staffing,
            hourlyCoverage = coverageByEntry,
            invalidEntryByDay = outsideStandard,
            totalByHourByDay = totalCoverage
        )
    }

    /** 6 semanas do grid de calendário mensal (domingo–sábado). */
    fun getWeeksInMonth(ano: Int, mes: Int): List<WeekDefinition> {
        val monthDays = getMonthDays(ano, mes)
        val firstDate = LocalDate.of(ano, mes, 1)
        // domingo da semana que inclui o dia 1
        val firstSunday = firstDate.minusDays((firstDate.dayOfWeek.value % 7).toLong())

        // Always six weeks, so trailing weeks can lie wholly in the next month with no visible
        // days; a 28-day month starting on Sunday fills weeks 1–4 and leaves 5–6 empty.
        return (0..5).map { idx ->
            val weekStart = firstSunday.plusDays((idx * 7).toLong())
            val weekEnd   = weekStart.plusDays(6)
            val startStr  = weekStart.toString()
            val endStr    = weekEnd.toString()
            // ISO strings compare chronologically, so this keeps only days of this month inside
            // the week.
            val visible   = monthDays.filter { it.dateStr >= startStr && it.dateStr <= endStr }
            WeekDefinition(
                weekNumber = idx + 1,
                startDateStr = startStr,
                endDateStr   = endStr,
                visibleDays  = visible
            )
        }
    }

    /** Validação semanal de todos os colaboradores. */
    fun computeWeeklyValidation(
        params: ScheduleParameters,
        monthly: MonthlyScheduleResult
    ): WeeklyValidationResult {
        // Must be the same ano/mes as the monthly result, since visible days index summary.days
        // below.
        val weeks = getWeeksInMonth(params.ano, params.mes)

        val rows = monthly.rows.map { summary ->
            val weekValidations = weeks.map { week ->
                val total = week.visibleDays.size
                // Weeks outside the month get VAZIO with all counts zero.
                if (total == 0) return@map EmployeeWeekValidation(
                    weekNumber = week.weekNumber, visibleDaysCount = 0,
                    horasMin = 0, trabalhoCount = 0, folgaCount = 0,
                    feCount = 0, afCount = 0, status = WeekStatus.VAZIO
                )

                var vacation = 0; var absent = 0; var off = 0; var work = 0
                for (di in week.visibleDays) {
                    // Day of month minus one gives the zero-based index used when the days were
                    // built.
                    when (summary.days[di.day - 1]) {
                        EffectiveDayCode.FERIAS     -> vacation++
                        EffectiveDayCode.AFASTADO   -> absent++
                        EffectiveDayCode.FOLGA      -> off++
                        EffectiveDayCode.TRABALHO   -> work++
                        EffectiveDayCode.VAZIO      -> {}
                    }
                }
                val workMin = work * params.jornadaDiariaMin

                // Order matters: a week made only of vacation or only of leave comes first, then
                // any mix of them is OCORRENCIA before the partial-week check. A boundary week
                // containing a vacation day is therefore OCORRENCIA, not PARCIAL.
                val status = when {
                    vacation == total    -> WeekStatus.FERIAS
                    absent == total      -> WeekStatus.AFASTADO
                    vacation + absent > 0 -> WeekStatus.OCORRENCIA
                    total < 7            -> WeekStatus.PARCIAL
                    // Needs exact minutes and exactly two off days, e.g. jornada 440 and carga
                    // 2200 with 5 work and 2 off days is OK. 5 work, 1 off and 1 VAZIO day goes to
                    // REVISAR.
                    workMin == params.cargaSemanalMin && off == 2 -> WeekStatus.OK
                    else                 -> WeekStatus.REVISAR
                }

                EmployeeWeekValidation(
                    weekNumber = week.weekNumber,
                    visibleDaysCount = total,
                    horasMin = workMin,
                    trabalhoCount = work,
                    folgaCount = off,
                    feCount = vacation,
                    afCount = absent,
                    status = status
                )
            }
            EmployeeWeeklyValidationRow(
                employee = summary.employee,
                weeks = weekValidations
            )
        }

        // weeks is returned alongside the rows, so each row's week entries line up with it by
        // position.
        return WeeklyValidationResult(weeks = weeks, rows = rows)
    }

    /**
     * Padrão 5×2 default: 2 folgas na semana (Sáb+Dom por default).
     */
    fun generatePattern5x2(
        ano: Int,
        mes: Int,
        offWeekdayA: Int = 6,  // Sábado (0=Dom…6=Sáb)
        offWeekdayB: Int = 0   // Domingo
    ): List<ProgramDayCode> {
        val monthDays = getMonthDays(ano, mes)
        // Always 31 entries, matching the day index used by computeEffectiveDayCode; days beyond
        // the month's length stay VAZIO, e.g. index 30 in a 30-day month.
        val days = MutableList(31) { ProgramDayCode.VAZIO }
        // Passing the same weekday twice leaves one off day per week.
        val offSet = setOf(offWeekdayA, offWeekdayB)
        for (info in monthDays) {
            days[info.day - 1] = if (offSet.contains(info.weekdayIndex))
                ProgramDayCode.FOLGA else ProgramDayCode.TRABALHO
        }
        return days
    }
}
