/*
 * Supplies fixed content for the data layer: a three-section review checklist and two ready-made
 * AppDataState values. The first state is seeded with sample parameters, a five-person team in one
 * sector and one program row per employee. The second sets only the selected sector. Program rows
 * are built through toDays, so every row carries exactly 31 day codes whatever its input length.
 * Each row's matricula matches an employee, and its competencia uses the AAAA-MM form for the
 * parameters' year and month, which keeps the seeded lists consistent with each other.
 */
package com.dalnetec.escalas.data

import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.ScheduleProgramRow

object DemoData {
    /**
     * One titled group of checklist entries; each Pair holds an item identifier first and its
     * instruction text second.
     */
    data class ChecklistSection(
        val title: String,
        val items: List<Pair<String, String>>
    )

    /**
     * Identifiers follow cNN-k, where NN is the section number in the title and k the item's
     * position inside that section, and all eleven identifiers are distinct.
     */
    val CHECKLIST_SECTIONS: List<ChecklistSection> = listOf(
        ChecklistSection(
            title = "01 | Cadastro e parâmetros",
            items = listOf(
                "c01-1" to "Conferir mês e ano em Parâmetros.",
                "c01-2" to "Confirmar 42h semanais, 8h24 diárias e intervalo de 01:00.",
                "c01-3" to "Revisar matrículas, nomes, cargos, setores, horários e situações.",
                "c01-4" to "Conferir a numeração automática da equipe ativa por setor.",
                "c01-5" to "Validar datas de início e término de férias e afastamentos."
            )
        ),
        ChecklistSection(
            title = "02 | Programação e cobertura",
            items = listOf(
                "c02-1" to "Conferir matrícula e competência AAAA-MM em cada lançamento.",
                "c02-2" to "Revisar pendências, duplicidades e dias sem programação.",
                "c02-3" to "Confirmar FE e AF no calendário, sem contagem como trabalho.",
                "c02-4" to "Conferir total diário, distribuição por horário e horários inválidos."
            )
        ),
        ChecklistSection(
            title = "03 | Validação e publicação",
            items = listOf(
                "c03-1" to "Revisar semanas completas: cinco dias de trabalho e duas folgas.",
                "c03-2" to "Conferir semanas parciais com a competência adjacente e ocorrências.",
                "c03-3" to "Validar legislação, instrumentos coletivos, descanso e feriados separadamente.",
                "c03-4" to "Salvar/exportar cópia mensal em XLSX e compartilhar com acesso restrito."
            )
        )
    )

    // Always 31 slots; missing codes stay VAZIO, extra codes are ignored.
    private fun toDays(vararg codes: String): List<ProgramDayCode> {
        // Pre-filling with VAZIO is what lets a short argument list still produce a full 31-entry
        // row.
        val days = MutableList(31) { ProgramDayCode.VAZIO }
        for (i in codes.indices) {
            // The guard drops surplus codes instead of throwing IndexOutOfBoundsException; given
            // 33 codes, the last two are discarded.
            if (i < 31) days[i] = ProgramDayCode.fromCode(codes[i])
        }
        return days
    }

    /**
     * Builds a new sample state on each call. The parameter values are in minutes: 2520 is 42 h a
     * week, 504 is 8 h 24 a day and 60 is the one-hour break, the same figures checklist item
     * c01-2 asks the user to confirm. Since 2520 / 504 = 5, the weekly load fits exactly five
     * working days, matching item c03-1.
     */
    fun createDemoState(): AppDataState {
        // Employee ids take the form emp-<matricula> and program ids
        // prog-<matricula>-<competencia>. Only the FERIAS and AFASTADO employees pass dataInicial
        // and dataFinal; the others rely on the constructor defaults.
        return AppDataState(
            parameters = ScheduleParameters(
                ano = 2026,
                mes = 12,
                cargaSemanalMin = 2520,
                jornadaDiariaMin = 504,
                intervaloMin = 60,
                setorSelecionado = "Logística"
            ),
            employees = listOf(
                Employee("emp-1001", "1001", "Juliana", "Logística", "06:00", EmployeeStatus.ATIVO, cargo = "Operador Logístico"),
                Employee("emp-1002", "1002", "Mariana", "Logística", "07:00", EmployeeStatus.FERIAS, dataInicial = "", dataFinal = "", cargo = "Auxiliar Operacional"),
                Employee("emp-1003", "1003", "Carlos", "Logística", "07:00", EmployeeStatus.AFASTADO, dataInicial = "", dataFinal = "", cargo = "Operador Logístico"),
                Employee("emp-1004", "1004", "Patrícia", "Logística", "10:00", EmployeeStatus.ATIVO, cargo = "Auxiliar Operacional"),
                Employee("emp-1005", "1005", "Fernanda", "Logística", "12:00", EmployeeStatus.ATIVO, cargo = "Auxiliar Operacional")
            ),
            programs = listOf(
                ScheduleProgramRow(
                    id = "prog-1001-2026-12",
                    matricula = "1001",
                    competencia = "2026-12",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                ),
                ScheduleProgramRow(
                    id = "prog-1002-2026-12",
                    matricula = "1002",
                    competencia = "2026-12",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                ),
                ScheduleProgramRow(
                    id = "prog-1003-2026-12",
                    matricula = "1003",
                    competencia = "2026-12",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                ),
                ScheduleProgramRow(
                    id = "prog-1004-2026-12",
                    matricula = "1004",
                    competencia = "2026-12",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                ),
                ScheduleProgramRow(
                    id = "prog-1005-2026-12",
                    matricula = "1005",
                    competencia = "2026-12",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                )
            )
        )
    }

    /**
     * Only the selected sector is set explicitly; every other field of AppDataState and
     * ScheduleParameters comes from its own default.
     */
    fun createEmptyState(): AppDataState {
        return AppDataState(
            parameters = ScheduleParameters(setorSelecionado = "")
        )
    }
}
