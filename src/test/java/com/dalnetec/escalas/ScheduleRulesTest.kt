/*
 * Tests the schedule engine's calculations and the app's JSON and SQLite persistence directly,
 * without UI. Fixed inputs are the demo state, the 5x2 pattern for December 2026, and a custom
 * state that changes the parameters, employees, programs and checklists at once. Round trips
 * compare that whole custom state. Engine tests build employee and program lists from the demo
 * data, run the monthly calculation, and feed its result into the weekly validation.
 */
package com.dalnetec.escalas

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalnetec.escalas.data.AppRepository
import com.dalnetec.escalas.data.AuthSession
import com.dalnetec.escalas.data.DemoData
import com.dalnetec.escalas.data.MasterSessionDbHelper
import com.dalnetec.escalas.data.TenantEscalasDbHelper
import com.dalnetec.escalas.engine.ScheduleEngine as E
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.ScheduleProgramRow
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScheduleRulesTest {
    private val demo = DemoData.createDemoState()
    /**
     * The December 2026 pattern has 31 codes; its letter form is asserted in pattern5x2.
     */
    private val p5x2 = E.generatePattern5x2(2026, 12)
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Every part differs from the demo, so a round trip that dropped any field would fail the
     * equality check.
     */
    private val custom = demo.copy(
        parameters = ScheduleParameters(2027, 3, 2400, 480, 45, "Expedição"),
        employees = demo.employees.drop(1) + emp("1006", "Ina", "Expedição", EmployeeStatus.INATIVO)
            .copy(dataInicial = "2027-03-01", dataFinal = "2027-03-10", cargo = "X"),
        programs = programmed("1001"),
        checklists = mapOf("2027-03|X" to ChecklistMeta("Rui", "2027-03-02", "obs", mapOf("c01-1" to true, "c02-2" to false))),
    )

    private fun emp(mat: String, nome: String, setor: String = "Logística", st: EmployeeStatus = EmployeeStatus.ATIVO) =
        Employee(matricula = mat, nome = nome, setor = setor, entrada = "08:00", situacao = st)

    /**
     * Replaces the days of each demo program row: a row in alt takes those days, a listed
     * matrícula takes the 5x2 pattern, and the others keep their own.
     */
    private fun programmed(vararg mats: String, alt: Map<String, List<ProgramDayCode>> = emptyMap()) =
        demo.programs.map { it.copy(days = alt[it.matricula] ?: if (it.matricula in mats) p5x2 else it.days) }

    /**
     * An empty code is written as "." so blank days stay visible, for example the "..." at the end
     * of February.
     */
    private fun codes(days: List<ProgramDayCode>) = days.joinToString("") { it.code.ifEmpty { "." } }

    @Test
    fun monthlyScheduleWithDemoData() {
        // Adds an inactive employee, two employees sharing matrícula 2001, and one in another
        // sector.
        val emps = demo.employees.map { if (it.matricula == "1004") it.copy(entrada = "10:30") else it } + listOf(
            emp("1006", "I", st = EmployeeStatus.INATIVO), emp("2001", "A"), emp("2001", "B"), emp("3001", "Rita", "Expedição"),
        )
        val programs = programmed("1001", "1002", "1003", "1004")
        val r = E.computeMonthlySchedule(demo.parameters, emps, programs)
        // The inactive employee and both 2001 rows are left out, leaving the five demo employees
        // in order.
        assertEquals(listOf("Juliana", "Mariana", "Carlos", "Patrícia", "Fernanda"), r.rows.map { it.employee.nome })
        val s = r.rows.map { with(it) { "$diasTrabalho $diasFolga $diasFerias $diasAfastado $horasMesMin" } }
        // 23 work days × 504 minutes = 11592 minutes for each of the two patterned employees at
        // work.
        assertEquals(listOf("23 8 0 0 11592", "0 0 31 0 0", "0 0 0 31 0", "23 8 0 0 11592", "0 0 0 0 0"), s)
        val work = p5x2.map { if (it == ProgramDayCode.TRABALHO) 1 else 0 }
        // 2 on each work day, because 1001 and 1004 share the same pattern.
        assertEquals(work.map { it * 2 }, r.dailyTotals)
        // Exactly one entry per work day counts as invalid; the only entry time changed here is
        // 1004's, to 10:30.
        assertEquals(work, r.invalidEntryByDay)
        assertEquals(r.dailyTotals, r.totalByHourByDay)
        // Of the nine hourly slots only the first has coverage: 23, the work days of the single
        // 08:00 starter.
        assertEquals(listOf(23, 0, 0, 0, 0, 0, 0, 0, 0), r.hourlyCoverage.map { it.totalMes })
        // With all sectors the other-sector employee joins the five, giving 6 rows.
        assertEquals(6, E.computeMonthlySchedule(demo.parameters, emps, programs, E.ALL_SECTORS).rows.size)
        val exp = E.computeMonthlySchedule(demo.parameters.copy(setorSelecionado = "Expedição"), emps, programs)
        assertEquals(listOf("Rita" to 1), exp.rows.map { it.employee.nome to it.controleInterno })
        val many = { n: Int -> E.computeMonthlySchedule(demo.parameters, (1..n).map { emp("$it", "N$it") }, emptyList()).exceedsSectorLimit20 }
        // The sector flag is false at 20 employees and turns true at 21.
        assertEquals(false to true, many(20) to many(21))
    }

    @Test
    fun weeklyValidationStatuses() {
        val fe = { m: String, a: String, b: String -> emp(m, m, st = EmployeeStatus.FERIAS).copy(dataInicial = "2026-12-$a", dataFinal = "2026-12-$b") }
        val emps = demo.employees + fe("1006", "06", "12") + fe("1007", "10", "20")
        // Index 12 is day 13, an F, and index 21 is day 22, a T; both become blank.
        val gaps = p5x2.mapIndexed { i, c -> if (i == 12 || i == 21) ProgramDayCode.VAZIO else c }
        val programs = programmed("1001", alt = mapOf("1005" to gaps)) + listOf("1006", "1007").map { ScheduleProgramRow(it, it, "2026-12", p5x2) }
        val m = E.computeMonthlySchedule(demo.parameters, emps, programs)
        val v = E.computeWeeklyValidation(demo.parameters, m)
        val expected = listOf(
            "PA OK OK OK PA VA", "FE FE FE FE FE VA", "AF AF AF AF AF VA", "PA RE RE RE PA VA",
            "PA OK RE RE PA VA", "PA FE OK OK PA VA", "PA OC FE OC PA VA",
        )
        // Each row lists the first two letters of each of its six week statuses.
        assertEquals(expected, v.rows.map { r -> r.weeks.joinToString(" ") { it.status.name.take(2) } })
        // The second week of the first row: 7 visible days, 5 T and 2 F, 5 × 504 = 2520 minutes.
        assertEquals("7 5 2 2520", with(v.rows[0].weeks[1]) { "$visibleDaysCount $trabalhoCount $folgaCount $horasMin" })
        // With a weekly load of 40:00 (2400 minutes), the same 2520-minute week becomes REVISAR.
        val p = demo.parameters.copy(cargaSemanalMin = 2400)
        assertEquals("REVISAR", E.computeWeeklyValidation(p, E.computeMonthlySchedule(p, emps, programs)).rows[0].weeks[1].status.name)
    }

    @Test
    fun pattern5x2() {
        assertEquals("TTTTFFTTTTTFFTTTTTFFTTTTTFFTTTT", codes(p5x2))
        val feb = E.generatePattern5x2(2026, 2, 1, 2)
        // February 2026 has 28 days, so the list still has 31 entries, with the last three blank.
        assertEquals("TFFTTTT".repeat(4) + "...", codes(feb))
    }

    @Test
    fun hhmm() {
        // Spaces are trimmed and hours may go past 24 (176 × 60 = 10560). Minutes of 60 or more,
        // four-digit hours, single-digit minutes and empty text all give null.
        assertEquals(listOf(510, 420, 10560, null, null, null, null), listOf("08:30", " 07:00 ", "176:00", "8:60", "1234:00", "08:5", "").map(E::parseHHMMToMinutes))
        // Negative values show as 00:00, 125 gives 02:05, and hours are not capped, so 6000 gives
        // 100:00.
        assertEquals(listOf("00:00", "02:05", "08:24", "100:00"), listOf(-5, 125, 504, 6000).map(E::formatMinutesToHHMM))
    }

    @Test
    fun programmingStatus() {
        assertEquals("2027-03", E.getCompetenciaKey(2027, 3))
        // The padded row for 1004 still counts once its spaces are trimmed, making 1004 DUPLICADO.
        // 1005's row is for another month and does not count, and 1006 has no row, so it is
        // PENDENTE.
        val rows = demo.programs + ScheduleProgramRow("x", " 1004 ", "2026-12 ") + ScheduleProgramRow("y", "1005", "2026-11")
        val emps = demo.employees + emp("1006", "Ana")
        assertEquals(
            listOf("CADASTRADO", "FERIAS", "AFASTADO", "DUPLICADO", "CADASTRADO", "PENDENTE"),
            emps.map { E.getEmployeeProgrammingStatus(it, "2026-12", rows).first.name },
        )
        // A duplicate zeroes the work days even though both rows carry the pattern.
        val dup = E.computeMonthlySchedule(demo.parameters, demo.employees, programmed("1004") + ScheduleProgramRow("x", "1004", "2026-12", p5x2)).rows[3]
        assertEquals("DUPLICADO" to 0, dup.programmingStatus.name to dup.diasTrabalho)
    }

    @Test
    fun tenantDbRoundTrip() {
        // A fresh helper is built for each call, so every load reads what was stored and not a
        // cached object.
        val db = { TenantEscalasDbHelper(ctx, "ana@x.com") }
        assertEquals(demo, db().loadState())
        db().saveState(custom)
        assertEquals(custom, db().loadState())
        // Each tenant name has its own storage; an unknown tenant starts from the demo state.
        assertEquals(demo, TenantEscalasDbHelper(ctx, "bia").loadState())
    }

    @Test
    fun masterSession() {
        val db = MasterSessionDbHelper(ctx)
        assertNull(db.loadSession())
        // All nine fields are set so the round trip checks each one. The second save replaces the
        // first, and saving null clears it.
        val s = AuthSession("tok", "ana", "Ana", "a@x", "admin", "http://h", "active", "t", true)
        db.saveSession(s.copy(token = "old", offlineOnly = false))
        db.saveSession(s)
        assertEquals(s, MasterSessionDbHelper(ctx).loadSession())
        db.saveSession(null)
        assertNull(MasterSessionDbHelper(ctx).loadSession())
    }

    @Test
    fun jsonSync() {
        val json = AppRepository::fromJson
        assertEquals(custom, json(AppRepository.toJson(custom)))
        // Month 14 is clamped to 12 and 0 to 1. Missing ids become emp-0 and prog-0 by position.
        // "Férias" maps to FERIAS. Day codes ignore case, unknown codes are blank, and the list is
        // padded to 31 days.
        val d = json("""{"parameters":{"mes":14},"employees":[{"matricula":"1"},{"id":"e","situacao":"Férias"}],"programs":[{"days":["t","F","x"]}]}""")
        assertEquals(ScheduleParameters(mes = 12, setorSelecionado = ""), d.parameters)
        assertEquals(listOf("emp-0" to EmployeeStatus.ATIVO, "e" to EmployeeStatus.FERIAS), d.employees.map { it.id to it.situacao })
        assertEquals("prog-0" to "TF" + ".".repeat(29), d.programs[0].id to codes(d.programs[0].days))
        assertEquals(1, json("""{"parameters":{"mes":0}}""").parameters.mes)
        // Without a parameters object all defaults apply, while a partial object gives an empty
        // selected sector.
        assertEquals(ScheduleParameters(), json("{}").parameters)
        // An entry that is not an object is skipped; the rest of the state is kept.
        val bad = json("""{"employees":[5,{"id":"e"}],"programs":[null,{"id":"p"}],"checklists":{"k":1,"m":{}}}""")
        assertEquals(listOf("e", "p", "m"), bad.employees.map { it.id } + bad.programs.map { it.id } + bad.checklists.keys)
        // A state file that cannot be read is kept aside, not overwritten by the next save.
        val file = File(ctx.filesDir, "kit_escalas_state_v1.json")
        file.writeText("""{"employees":[""")
        // A state file that cannot be parsed loads as the demo state.
        assertEquals(demo, AppRepository(ctx).load())
        AppRepository(ctx).save(custom)
        assertEquals("""{"employees":[""", File(ctx.filesDir, "kit_escalas_state_v1.json.bak").readText())
        assertEquals(custom, AppRepository(ctx).load())
    }
}
