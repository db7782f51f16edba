/*
 * Drives the schedule screens in offline mode on a fixed 411×891 dp window. Each test starts from
 * the demo data for December 2026 and moves between the Escala, Programar, Equipe and Validar
 * tabs. Values are checked next to their labels through sibling matchers, so a bare number such as
 * "5" is tied to the label it belongs to. Where the test adds data or reads state directly, it
 * uses the view model that the activity's UI uses, inside runOnIdle so the compose tree has
 * settled. The factory rule runs first so that this view model belongs to the current test's
 * Application.
 */
package com.dalnetec.escalas

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalnetec.escalas.data.TenantEscalasDbHelper
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.ScheduleProgramRow
import com.dalnetec.escalas.ui.EscalasViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduleFlowTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Returns the activity's own view model instance, the same one the screens observe.
     */
    private fun vm() = ViewModelProvider(rule.activity)[EscalasViewModel::class.java]

    private fun enterOffline() {
        rule.onNodeWithText("Usar modo offline").performClick()
        rule.onNodeWithText("Dezembro de 2026").assertExists()
    }

    /**
     * Matching Role.Tab keeps a tab apart from other nodes with the same label.
     */
    private fun tab(name: String) =
        rule.onNode(hasText(name) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    private fun sector(name: String) {
        rule.onNodeWithContentDescription("Selecionar setor").performClick()
        rule.onNode(hasText(name) and hasClickAction()).performClick()
    }

    /**
     * Scrolls the first scrollable container until the matching node is composed; lazy list items
     * that are off-screen do not exist in the tree until then.
     */
    private fun scrollTo(m: SemanticsMatcher) = rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(m)

    private fun text(s: String) = rule.onNodeWithText(s).assertExists()

    /**
     * Asserts a node with text s that has a sibling with text other, for example the count 5
     * beside "Colaboradores".
     */
    private fun near(s: String, other: String) = rule.onNode(hasText(s) and hasAnySibling(hasText(other))).assertExists()

    private fun countNear(s: String, other: String, n: Int) =
        rule.onAllNodes(hasText(s) and hasAnySibling(hasText(other))).assertCountEquals(n)

    /**
     * The Programar grid cell for day 5, found by its content description; the assertion checks
     * the code it shows.
     */
    private fun day5(code: String) = rule.onNodeWithContentDescription("Dia 05").assert(hasText(code))

    @Test
    fun sectorMenuNarrowsTheScreens() {
        enterOffline()
        // An employee in another sector is added. The default sector still shows 5 employees and
        // hides him, which shows that the screens filter by sector.
        rule.runOnIdle { vm().upsertEmployee(Employee(matricula = "2001", nome = "Rafael", setor = "Vendas", entrada = "08:00")) }
        near("5", "Colaboradores")
        rule.onNodeWithText("Rafael").assertDoesNotExist()

        sector("Vendas")
        near("1", "Colaboradores")
        text("Rafael")
        rule.onNodeWithText("Juliana").assertDoesNotExist()
        tab("Programar")
        text("Colaborador (1)")
        text("Rafael (#2001)")
        tab("Equipe")
        // Equipe shows 6 employees beside the selected sector's name, so this count is not
        // narrowed by the sector.
        near("Vendas", "6 colaboradores")

        // Choosing all sectors widens Programar and Escala to all 6 employees.
        sector("Todos os setores")
        near("Todos os setores", "6 colaboradores")
        tab("Programar")
        text("Colaborador (6)")
        tab("Escala")
        near("6", "Colaboradores")
        text("Juliana")
    }

    @Test
    fun escalaShowsTotalsCardsDayStripMonthsAndOpensProgramar() {
        enterOffline()
        near("5", "Colaboradores")
        // The demo month starts on a Tuesday and has no one programmed, so day 1 shows 0
        // scheduled.
        text("Dia 01 (Ter) · 0 escalados")
        rule.onNodeWithContentDescription("Próximo dia").performClick()
        text("Dia 02 (Qua) · 0 escalados")
        rule.onNodeWithContentDescription("Dia anterior").performClick()
        text("Dia 01 (Ter) · 0 escalados")

        rule.onNodeWithContentDescription("Próximo mês").performClick()
        text("Janeiro de 2027")
        // After moving to January 2027 the strip restarts at day 1, a Friday.
        text("Dia 01 (Sex) · 0 escalados")
        rule.onNodeWithContentDescription("Mês anterior").performClick()
        text("Dezembro de 2026")

        // Each demo employee's programming status is shown in their Escala row. The list is
        // scrolled first because off-screen rows are not composed.
        listOf("Juliana" to "CADASTRADO", "Mariana" to "Férias", "Carlos" to "Afastado", "Patrícia" to "CADASTRADO")
            .forEach { (name, status) ->
                scrollTo(hasText(name))
                near(status, name)
            }
        scrollTo(hasText("Programar") and hasAnySibling(hasText("Patrícia")))
        // The row's Programar button switches to the Programar tab with that employee, matrícula
        // 1004, selected.
        rule.onNode(hasText("Programar") and hasAnySibling(hasText("Patrícia"))).performClick()
        text("Matrícula #1004")

        rule.runOnIdle {
            // An inactive employee in a new sector is added, so the Escala tab shows the empty
            // message and a count of 0: inactive staff are left out.
            vm().upsertEmployee(Employee(matricula = "3001", nome = "Rui", setor = "Compras", situacao = EmployeeStatus.INATIVO))
        }
        sector("Compras")
        tab("Escala")
        text("Nenhum colaborador ativo neste setor.")
        near("0", "Colaboradores")
    }

    @Test
    fun programarBrushesPatternClearAndDuplicate() {
        enterOffline()
        tab("Programar")
        text("Matrícula #1001")
        rule.onNodeWithText("Patrícia (#1004)").performClick()
        text("Matrícula #1004")
        day5("–")
        // With no brush chosen, each tap cycles the cell through –, T, F and back to –.
        listOf("T", "F", "–").forEach {
            rule.onNodeWithContentDescription("Dia 05").performClick()
            day5(it)
        }
        // With a brush chosen, a tap sets that brush's code, and Apagar sets –. The brush stays
        // chosen, so the tap at 359 keeps T, and the T count is 1.
        listOf("Pintar F" to "F", "Apagar" to "–", "Pintar T" to "T").forEach { (brush, code) ->
            rule.onNodeWithText(brush).performClick()
            rule.onNodeWithContentDescription("Dia 05").performClick()
            day5(code)
        }
        rule.onNodeWithContentDescription("Dia 05").performClick()
        day5("T")
        text("T: 1")

        tab("Escala")
        // Tapping 05 in the day strip selects day 5, where the single T programmed above counts as
        // 1 scheduled at 10:00.
        rule.onNode(hasText("05") and hasClickAction()).performClick()
        text("Dia 05 (Sáb) · 1 escalados")
        text("10:00")
        scrollTo(hasText("Patrícia"))
        near("1", "Patrícia")

        tab("Programar")
        text("Matrícula #1001")
        // 5x2 with Saturday and Sunday off fills December 2026 as 23 T and 8 F, as the month has 4
        // Saturdays and 4 Sundays. Day 5 is a Saturday, so it shows F.
        rule.onNodeWithText("5x2").performClick()
        rule.onNodeWithText("Folgas Sáb + Dom").performClick()
        text("T: 23")
        text("F: 8")
        day5("F")
        rule.onNodeWithContentDescription("Limpar mês").performClick()
        text("T: 0")
        text("F: 0")

        // A second row for 1001 in 2026-12 is written straight into the offline tenant database.
        // Entering offline mode again reloads from it, so the duplicate reaches the screen.
        rule.runOnIdle {
            val s = vm().state.value
            TenantEscalasDbHelper(rule.activity, "offline")
                .saveState(s.copy(programs = s.programs + ScheduleProgramRow("prog-dup", "1001", "2026-12")))
            vm().enterOfflineMode()
        }
        text("DUPLICADO")
        rule.onNodeWithText("Remover linha duplicada").performClick()
        text("CADASTRADO")
        rule.onNodeWithText("Remover linha duplicada").assertDoesNotExist()
        // Removing the duplicate leaves exactly one row for that employee and month.
        assertEquals(1, vm().state.value.programs.count { it.matricula == "1001" && it.competencia == "2026-12" })
    }

    @Test
    fun validarWeekStatusesSummaryAndAjustar() {
        enterOffline()
        tab("Programar")
        rule.onNodeWithText("5x2").performClick()
        rule.onNodeWithText("Folgas Sáb + Dom").performClick()
        text("T: 23")
        tab("Validar")
        listOf("OK" to "3", "Revisar" to "6", "Parcial" to "6", "Ocorrências" to "10").forEach { (label, n) -> near(n, label) }
        countNear("OK", "Juliana", 3)
        // Each full week is 5 work days of 08:24: 5 × 504 = 2520 minutes, shown as 42:00.
        countNear("42:00 · T 5 · F 2 · FE 0 · AF 0", "Juliana", 3)
        countNear("Parcial", "Juliana", 2)
        scrollTo(hasText("Mariana"))
        countNear("Férias", "Mariana", 5)
        scrollTo(hasText("Carlos"))
        countNear("Afastado", "Carlos", 5)
        scrollTo(hasText("Ajustar") and hasAnySibling(hasText("Fernanda")))
        countNear("Revisar", "Fernanda", 3)
        rule.onNode(hasText("Ajustar") and hasAnySibling(hasText("Fernanda"))).performClick()
        text("Matrícula #1005")
        text("Fernanda (#1005)")
    }
}
