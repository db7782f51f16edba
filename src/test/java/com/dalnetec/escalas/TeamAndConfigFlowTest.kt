/*
 * Tests the Equipe, Config and XLSX screens in offline mode. Persistence is checked with
 * restart(), which builds a second view model on the same Application and reads the stored state
 * as a new start would. File pickers are simulated through Robolectric shadows. The test takes the
 * intent the button started, checks its action and answers it with a URI. The bytes behind that
 * URI are registered on the shadow content resolver. The export is opened as a zip to check sheet
 * names and cell values, and is then imported back.
 */
package com.dalnetec.escalas

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalnetec.escalas.data.DemoData
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.ui.EscalasViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.util.zip.ZipFile
import org.dhatim.fastexcel.Workbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class TeamAndConfigFlowTest {
    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun vm() = ViewModelProvider(rule.activity)[EscalasViewModel::class.java]
    /**
     * Lives outside the activity's view model store, so its state comes only from storage.
     */
    private fun restart() = EscalasViewModel(ApplicationProvider.getApplicationContext<Application>())
    /**
     * Requiring a vertical scroll range picks the vertical lazy list and not a horizontal row.
     */
    private fun list() = rule.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
    /**
     * An editable node whose text includes its label, which is how these fields are matched by
     * label.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()
    private fun waitText(text: String, substring: Boolean = false) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun enterOffline() {
        click("Usar modo offline")
        waitText("Config")
    }

    private fun pickFile(button: String, action: String, uri: Uri) {
        click(button)
        val shadow = shadowOf(rule.activity)
        // Removes the intent started by the button click from the shadow's queue.
        val started = shadow.nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        // Delivers RESULT_OK with the URI as if a document had been chosen, then waits for the
        // import or export to settle.
        rule.runOnUiThread { shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        rule.waitForIdle()
    }

    @Test
    fun offlineModeEntersWithDemoDataStoredInLocalSqlite() {
        enterOffline()
        list().performScrollToNode(hasText("Juliana"))
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Offline mode stores its data in the tenant database named offline.
        assertTrue(app.getDatabasePath("tenant_offline.sqlite").exists())
        val restarted = restart()
        // The restored session is marked offline-only.
        assertTrue(restarted.session.value!!.offlineOnly)
        assertEquals(DemoData.createDemoState(), restarted.state.value)
    }

    // Robolectric issue 8460: a text field in a dialog never idles on windows wider than 320dp.
    @Config(qualifiers = "w320dp-h891dp")
    @Test
    fun equipeSearchFilterAddEditDeleteAndDuplicates() {
        enterOffline()
        click("Equipe")
        val search = field("Buscar (nome, matrícula, cargo ou setor)")
        // The search for "jul" finds the first demo employee and hides the rest.
        search.performTextInput("jul")
        rule.onNodeWithText("Juliana").assertExists()
        rule.onNodeWithText("Mariana").assertDoesNotExist()
        search.performTextClearance()
        click("Férias")
        rule.onNodeWithText("Mariana").assertExists()
        rule.onNodeWithText("Juliana").assertDoesNotExist()
        click("Todos")

        click("Adicionar")
        // An empty form is refused with this message, and the dialog stays open.
        click("Salvar")
        rule.onNodeWithText("Matrícula, Nome e Setor são obrigatórios.").assertExists()
        field("Matrícula").performTextInput("1001")
        field("Nome").performTextInput("Roberta")
        field("Setor").performTextInput("Logística")
        click("Salvar")
        // A matrícula already in use is refused, and the message names its holder.
        rule.onNodeWithText("Matrícula #1001 já pertence a Juliana.").assertExists()
        field("Matrícula").performTextReplacement("1006")
        click("Salvar")
        // The dialog title disappears only after a successful save.
        rule.onNodeWithText("Novo colaborador").assertDoesNotExist()
        list().performScrollToNode(hasText("Roberta"))
        click("Escala")
        list().performScrollToNode(hasText("Roberta"))

        click("Equipe")
        list().performScrollToNode(hasContentDescription("Editar Roberta"))
        rule.onNodeWithContentDescription("Editar Roberta").performClick()
        field("Nome").performTextReplacement("Roberta Lima")
        click("Salvar")
        list().performScrollToNode(hasText("Roberta Lima"))
        assertEquals("Roberta Lima", vm().state.value.employees.single { it.matricula == "1006" }.nome)
        rule.onNodeWithContentDescription("Excluir Roberta Lima").performClick()
        rule.onNodeWithText("Roberta Lima").assertDoesNotExist()
        // After the edit and delete, storage holds the demo employees again.
        assertEquals(DemoData.createDemoState().employees, restart().state.value.employees)

        // Adding through the view model skips the dialog's check, so Equipe shows the repeated
        // matrícula warning.
        rule.runOnIdle { vm().upsertEmployee(Employee(matricula = "1002", nome = "Clone", setor = "Logística")) }
        list().performScrollToNode(hasText("Matrículas repetidas: 1002"))
    }

    @Test
    fun configParametersAndChecklistAreKept() {
        enterOffline()
        click("Config")
        val carga = hasSetTextAction() and hasText("Carga semanal")
        list().performScrollToNode(carga)
        // 40:00 is stored as 40 × 60 = 2400 minutes right after the text changes.
        rule.onNode(carga).performTextReplacement("40:00")
        assertEquals(2400, vm().state.value.parameters.cargaSemanalMin)
        // The defaults are 42:00, 08:24 and 01:00, stored as 2520, 504 and 60 minutes.
        click("Restaurar padrão")
        rule.onNode(carga).assert(hasText("42:00"))
        field("Jornada diária").assert(hasText("08:24"))
        field("Intervalo").assert(hasText("01:00"))
        val p = vm().state.value.parameters
        assertEquals(listOf(2520, 504, 60), listOf(p.cargaSemanalMin, p.jornadaDiariaMin, p.intervaloMin))

        list().performScrollToNode(hasText("Conferir mês e ano em Parâmetros."))
        rule.onNodeWithText("Conferir mês e ano em Parâmetros.").performClick()
        // Ticking the first item gives 1 of 13 checked.
        list().performScrollToNode(hasText("Checklist de Conferência (1/13)"))
        field("Responsável (nome + cargo)").performTextInput("Ana - Supervisora")
        list().performScrollToNode(hasText("Observações (opcional)"))
        field("Observações (opcional)").performTextInput("Sem pendências")

        // Checklists are keyed by the month and sector, 2026-12|Logística; the ticked item is
        // stored as c01-1.
        val meta = restart().state.value.checklists.getValue("2026-12|Logística")
        assertEquals(true, meta.checkedIds["c01-1"])
        assertEquals("Ana - Supervisora", meta.responsavel)
        assertEquals("Sem pendências", meta.observacoes)
    }

    @Test
    fun configDataButtonsAndOfflineAccountMessages() {
        enterOffline()
        click("Config")
        click("Limpar base")
        waitText("Base limpa.")
        // Clearing leaves exactly the empty state.
        assertEquals(DemoData.createEmptyState(), vm().state.value)
        click("Carregar demo")
        waitText("Dados demonstrativos carregados no SQLite.")
        assertEquals(DemoData.createDemoState(), restart().state.value)
        click("Sincronizar agora")
        // In offline mode sync only saves locally, and the payment report asks for an online
        // account.
        waitText("Dados salvos no SQLite local do aparelho.")
        click("Informar mensalidade")
        waitText("Entre com sua conta online para informar a mensalidade de R$ 29,90.")
    }

    @Test
    fun xlsxExportImportRoundTripAndRejectsOtherFiles() {
        enterOffline()
        rule.runOnIdle {
            // A non-default weekly load and one T day make the export differ from the demo state.
            vm().updateParameters { it.copy(cargaSemanalMin = 2400) }
            vm().setProgramDay("1001", "2026-12", 0, ProgramDayCode.TRABALHO)
        }
        click("Config")
        val saved = vm().state.value
        val resolver = shadowOf(rule.activity.contentResolver)
        val uri = Uri.parse("content://docs/Escala_2026-12.xlsx")
        val out = ByteArrayOutputStream()
        // The resolver collects into out whatever the app writes to that URI.
        resolver.registerOutputStream(uri, out)
        pickFile("Exportar XLSX", Intent.ACTION_CREATE_DOCUMENT, uri)
        waitText("Planilha .xlsx exportada com sucesso!")
        // ZipFile needs a file, so the bytes are copied to a temporary one.
        val xlsx = File.createTempFile("escala", ".xlsx").apply { writeBytes(out.toByteArray()); deleteOnExit() }
        ZipFile(xlsx).use { zip ->
            fun part(name: String) = zip.getInputStream(zip.getEntry(name)).reader().readText()
            listOf("Parametros", "Colaboradores", "Programacao").forEach { assertTrue(part("xl/workbook.xml").contains("name=\"$it\"")) }
            assertTrue(part("xl/sharedStrings.xml").contains("Juliana"))
            // The first sheet is checked for the changed weekly load, 2400.
            assertTrue(part("xl/worksheets/sheet1.xml").contains("2400"))
        }

        click("Limpar base")
        waitText("Base limpa.")
        resolver.registerInputStream(uri, out.toByteArray().inputStream())
        pickFile("Importar XLSX", Intent.ACTION_OPEN_DOCUMENT, uri)
        waitText("Planilha importada (5 colaboradores).")
        // Importing the exported bytes after clearing restores exactly the saved state.
        assertEquals(saved, vm().state.value)

        resolver.registerInputStream(uri, "não é planilha".byteInputStream())
        pickFile("Importar XLSX", Intent.ACTION_OPEN_DOCUMENT, uri)
        waitText("Planilha XLSX inválida", substring = true)
        // Bytes that are not a workbook are refused, and the state is left unchanged.
        assertEquals(saved, vm().state.value)

        // A date typed into a cell is stored as a day count with a date format; text stays as is.
        val dated = ByteArrayOutputStream()
        // The workbook has only the ano header in Parametros and one employee row whose start date
        // is a real date cell and whose end date is text.
        Workbook(dated, "Escalas", "1.0").apply {
            newWorksheet("Parametros").value(0, 0, "ano")
            newWorksheet("Colaboradores").apply {
                listOf("matricula", "nome", "situacao", "dataInicial", "dataFinal").forEachIndexed { c, h -> value(0, c, h) }
                listOf("1009", "Nina", "Férias").forEachIndexed { c, v -> value(1, c, v) }
                value(1, 3, LocalDate.of(2026, 12, 15))
                style(1, 3).format("yyyy-mm-dd").set()
                value(1, 4, "2026-12-20")
            }
        }.finish()
        resolver.registerInputStream(uri, dated.toByteArray().inputStream())
        pickFile("Importar XLSX", Intent.ACTION_OPEN_DOCUMENT, uri)
        waitText("Planilha importada (1 colaboradores).")
        // Both cell kinds are read as the same ISO date text.
        assertEquals("2026-12-15 2026-12-20", vm().state.value.employees.single().run { "$dataInicial $dataFinal" })
    }
}
