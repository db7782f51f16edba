package com.dalnetec.escalas.data

import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.ScheduleProgramRow

object DemoData {
    data class ChecklistSection(
        val title: String,
        val items: List<Pair<String, String>>
    )

    val CHECKLIST_SECTIONS: List<ChecklistSection> = listOf(
        ChecklistSection(
            title = "01 | Cadastro e parâmetros",
            items = listOf(
                "" to "Conferir mês e ano em Parâmetros.",
                "" to "Confirmar 42h semanais, 8h24 diárias e intervalo de 01:00.",
                "" to "Revisar matrículas, nomes, cargos, setores, horários e situações.",
                "" to "Conferir a numeração automática da equipe ativa por setor.",
                "" to "Validar datas de início e término de férias e afastamentos."
            )
        ),
        ChecklistSection(
            title = "02 | Programação e cobertura",
            items = listOf(
                "" to "Conferir matrícula e competência AAAA-MM em cada lançamento.",
                "" to "Revisar pendências, duplicidades e dias sem programação.",
                "" to "Confirmar FE e AF no calendário, sem contagem como trabalho.",
                "" to "Conferir total diário, distribuição por horário e horários inválidos."
            )
        ),
        ChecklistSection(
            title = "03 | Validação e publicação",
            items = listOf(
                "" to "Revisar semanas completas: cinco dias de trabalho e duas folgas.",
                "" to "Conferir semanas parciais com a competência adjacente e ocorrências.",
                "" to "Validar legislação, instrumentos coletivos, descanso e feriados separadamente.",
                "" to "Salvar/exportar cópia mensal em XLSX e compartilhar com acesso restrito."
            )
        )
    )

    // Always 31 slots; missing codes stay VAZIO, extra codes are ignored.
    private fun toDays(vararg codes: String): List<ProgramDayCode> {
        val days = MutableList(31) { ProgramDayCode.VAZIO }
        for (i in codes.indices) {
            if (i < 31) days[i] = ProgramDayCode.fromCode(codes[i])
        }
        return days
    }

    fun createDemoState(): AppDataState {
        return AppDataState(
            parameters = ScheduleParameters(
                year = 2026,
                month = 12,
                monthlyScheduledMinutes = 2520,
                weeklyOffMinutes = 504,
                breakMinutes = 60,
                sectorName = "Logística"
            ),
            employees = listOf(
                Employee("", "1001", "Juliana", "Logística", "06:00", EmployeeStatus.ATIVO, position = "Operador Logístico"),
                Employee("", "1002", "Mariana", "Logística", "07:00", EmployeeStatus.FERIAS, breakStartDate = "", breakEndDate = "", position = "Auxiliar Operacional"),
                Employee("", "1003", "Carlos", "Logística", "07:00", EmployeeStatus.AFASTADO, breakStartDate = "", breakEndDate = "", position = "Operador Logístico"),
                Employee("", "1004", "Patrícia", "Logística", "10:00", EmployeeStatus.ATIVO, position = "Auxiliar Operacional"),
                Employee("", "1005", "Fernanda", "Logística", "12:00", EmployeeStatus.ATIVO, position = "Auxiliar Operacional")
            ),
            programRows = listOf(
                ScheduleProgramRow(
                    id = "prog-1001-2026-12",
                    employeeId = "1001",
                    monthKey = "",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                ),
                ScheduleProgramRow(
                    id = "prog-1002-2026-12",
                    employeeId = "1002",
                    monthKey = "",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                ),
                ScheduleProgramRow(
                    id = "prog-1003-2026-12",
                    employeeId = "1003",
                    monthKey = "",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                ),
                ScheduleProgramRow(
                    id = "prog-1004-2026-12",
                    employeeId = "1004",
                    monthKey = "",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                ),
                ScheduleProgramRow(
                    id = "prog-1005-2026-12",
                    employeeId = "1005",
                    monthKey = "",
                    days = toDays("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
                )
            )
        )
    }

    fun createEmptyState(): AppDataState {
        return AppDataState(
            parameters = ScheduleParameters(sectorName = "")
        )
    }
}
