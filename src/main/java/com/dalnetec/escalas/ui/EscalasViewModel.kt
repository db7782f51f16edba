/*
 * Holds the app's schedule data and login session as observable state for the UI, and persists
 * every edit. A master database keeps the current session, and a per-user tenant database keeps
 * that user's data. Edits go through commit, which applies a transform to the current
 * AppDataState, saves it to the tenant database and, for online sessions, queues a push to the
 * server. Login, registration and offline mode first switch the tenant database to the new user,
 * then publish the new state and session. syncNow and each push share one single-threaded
 * dispatcher, so they reach the server in start order.
 */
package com.dalnetec.escalas.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalnetec.escalas.data.AuthSession
import com.dalnetec.escalas.data.DemoData
import com.dalnetec.escalas.data.MasterSessionDbHelper
import com.dalnetec.escalas.data.SaaSApiClient
import com.dalnetec.escalas.data.TenantEscalasDbHelper
import com.dalnetec.escalas.data.XlsxManager
import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.MonthlyScheduleResult
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.ScheduleProgramRow
import com.dalnetec.escalas.model.WeeklyValidationResult
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class EscalasViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext = application.applicationContext
    private val masterDb = MasterSessionDbHelper(appContext)

    private val _session = MutableStateFlow(masterDb.loadSession())
    val session: StateFlow<AuthSession?> = _session.asStateFlow()

    private val _authBusy = MutableStateFlow(false)
    val authBusy: StateFlow<Boolean> = _authBusy.asStateFlow()

    private val _authError = MutableStateFlow<String?>(null)
    val authError: StateFlow<String?> = _authError.asStateFlow()

    /**
     * The tenant key comes from the restored session's username, or "local" when there is no
     * session or the name is blank; switchTenantDb applies the same fallback later.
     */
    private var tenantDb = TenantEscalasDbHelper(
        appContext,
        _session.value?.username?.takeIf { it.isNotBlank() } ?: "local"
    )

    /**
     * With a restored session the saved tenant data is loaded; otherwise demo data is shown, and
     * it is only written to the tenant database by the first commit.
     */
    private val _state = MutableStateFlow(
        if (_session.value != null) tenantDb.loadState() else DemoData.createDemoState()
    )
    val state: StateFlow<AppDataState> = _state.asStateFlow()

    // Pushes and syncs run one at a time, in the order they were started, so the server ends up
    // with the latest state.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val serverDispatcher = Dispatchers.IO.limitedParallelism(1)

    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    private fun switchTenantDb(username: String) {
        tenantDb = TenantEscalasDbHelper(appContext, username.takeIf { it.isNotBlank() } ?: "local")
    }

    // Saves the new state locally and, for online sessions, pushes it to the server in the background.
    private fun commit(transform: (AppDataState) -> AppDataState) {
        // The transform is applied to the latest state inside update, so two edits made in quick
        // succession each build on the other's result and are not lost.
        _state.update { prev ->
            val nextState = transform(prev)
            tenantDb.saveState(nextState)

            val currentSession = _session.value
            // Pushes happen only with a server URL and token and outside offline mode; the session
            // read here is captured, so a later logout does not change where an already queued
            // push goes.
            if (currentSession != null && !currentSession.offlineOnly && currentSession.serverUrl.isNotBlank() && currentSession.token.isNotBlank()) {
                viewModelScope.launch(serverDispatcher) {
                    // Push failures are swallowed, leaving the local save as the only record until
                    // the next successful push or syncNow.
                    runCatching { SaaSApiClient.pushState(currentSession, nextState) }
                }
            }
            nextState
        }
    }

    /**
     * Replaces any message not yet shown, so only the latest one survives.
     */
    fun showMessage(msg: String) { _toastMessage.value = msg }
    // Clears only the message that was shown, so one set while its snackbar was closing stays.
    fun clearMessage(shown: String) { _toastMessage.compareAndSet(shown, null) }

    fun login(serverUrl: String, login: String, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            _authBusy.value = true
            _authError.value = null
            try {
                val res = SaaSApiClient.login(serverUrl, login, password)
                // The tenant database is switched before anything is loaded or saved, so the
                // fallback load and the save below use the new user's file.
                switchTenantDb(res.session.username)
                val remoteState = res.initialState ?: tenantDb.loadState()
                tenantDb.saveState(remoteState)
                masterDb.saveSession(res.session)
                // State is published before the session, so a collector reacting to the new
                // session already sees that user's data.
                _state.value = remoteState
                _session.value = res.session
                showMessage("Conectado como @${res.session.username}!")
            } catch (e: Exception) {
                _authError.value = e.message ?: "Erro ao autenticar."
            } finally {
                _authBusy.value = false
            }
        }
    }

    fun register(serverUrl: String, fullName: String, username: String, email: String, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            _authBusy.value = true
            _authError.value = null
            try {
                val demoState = DemoData.createDemoState()
                // The same demo state is sent to the server as the account's first data and saved
                // locally, so both copies start out equal.
                val res = SaaSApiClient.register(serverUrl, fullName, username, email, password, demoState)
                switchTenantDb(res.session.username)
                tenantDb.saveState(demoState)
                masterDb.saveSession(res.session)
                _state.value = demoState
                _session.value = res.session
                showMessage("Pasta tenants/${res.session.username}/ e SQLite criados!")
            } catch (e: Exception) {
                _authError.value = e.message ?: "Erro ao criar conta."
            } finally {
                _authBusy.value = false
            }
        }
    }

    /**
     * Runs on the caller's thread and reuses whatever the "offline" tenant database already holds,
     * so offline data survives between visits.
     */
    fun enterOfflineMode() {
        val offlineSession = AuthSession(
            username = "offline",
            fullName = "Modo Offline (SQLite)",
            subscriptionStatus = "trial",
            offlineOnly = true
        )
        switchTenantDb("offline")
        val offlineState = tenantDb.loadState()
        masterDb.saveSession(offlineSession)
        _state.value = offlineState
        _session.value = offlineSession
    }

    /**
     * Only the persisted and published session are cleared; the tenant database and the displayed
     * state stay as they were.
     */
    fun logout() {
        masterDb.saveSession(null)
        _session.value = null
        _authError.value = null
    }

    fun syncNow() {
        val currentSession = _session.value ?: return
        if (currentSession.offlineOnly || currentSession.serverUrl.isBlank()) {
            showMessage("Dados salvos no SQLite local do aparelho.")
            return
        }
        viewModelScope.launch(serverDispatcher) {
            try {
                // Local edits are pushed first, then the server copy replaces local state unless
                // it was edited meanwhile, as that edit's own push follows. It is written directly
                // rather than through commit, so it is not pushed again.
                val pushedState = _state.value
                SaaSApiClient.pushState(currentSession, pushedState)
                val freshState = SaaSApiClient.pullState(currentSession)
                // The check is by reference, so any commit made during the network calls counts as
                // an edit, even one that produced an equal state.
                _state.update { current ->
                    if (current !== pushedState) current else freshState.also { tenantDb.saveState(it) }
                }
                showMessage("Sincronizado com o servidor SQLite!")
            } catch (e: Exception) {
                showMessage(e.message ?: "Erro ao sincronizar.")
            }
        }
    }

    fun reportPayment() {
        val currentSession = _session.value ?: return
        if (currentSession.offlineOnly || currentSession.serverUrl.isBlank()) {
            showMessage("Entre com sua conta online para informar a mensalidade de R$ 29,90.")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The reference sent is built from the username, so each user always reports with
                // the same string.
                val msg = SaaSApiClient.reportPayment(currentSession, "PIX-${currentSession.username}")
                showMessage(msg)
            } catch (e: Exception) {
                showMessage(e.message ?: "Erro ao registrar pagamento.")
            }
        }
    }

    /**
     * Month rollover is handled one step past each end: December plus 1 gives 13, which becomes
     * January of the next year, and January minus 1 gives 0, which becomes December of the year
     * before.
     */
    fun stepMonth(delta: Int) {
        commit { prev ->
            var m = prev.parameters.mes + delta
            var y = prev.parameters.ano
            if (m < 1) { m = 12; y -= 1 } else if (m > 12) { m = 1; y += 1 }
            prev.copy(parameters = prev.parameters.copy(ano = y, mes = m))
        }
    }

    fun updateParameters(transform: (ScheduleParameters) -> ScheduleParameters) {
        commit { prev -> prev.copy(parameters = transform(prev.parameters)) }
    }

    fun selectSector(setor: String) {
        updateParameters { it.copy(setorSelecionado = setor) }
    }

    /**
     * An employee whose id already exists replaces every entry with that id in place, keeping list
     * order; otherwise it is appended at the end.
     */
    fun upsertEmployee(employee: Employee) {
        commit { prev ->
            val exists = prev.employees.any { it.id == employee.id }
            val nextList = if (exists) {
                prev.employees.map { if (it.id == employee.id) employee else it }
            } else {
                prev.employees + employee
            }
            prev.copy(employees = nextList)
        }
        showMessage("Cadastro de ${employee.nome} salvo no SQLite.")
    }

    fun deleteEmployee(id: String, nome: String) {
        commit { prev -> prev.copy(employees = prev.employees.filter { it.id != id }) }
        showMessage("$nome removido da base.")
    }

    /**
     * Rows are matched on trimmed matricula and competencia, and a new row stores the trimmed
     * values. dayIndexZeroBased must be a valid index into the 31-day list (0 to 30), or the copy
     * throws inside commit.
     */
    fun setProgramDay(matricula: String, competencia: String, dayIndexZeroBased: Int, code: ProgramDayCode) {
        commit { prev ->
            val matTrim = matricula.trim()
            val compTrim = competencia.trim()
            val rowIndex = prev.programs.indexOfFirst { it.matricula.trim() == matTrim && it.competencia.trim() == compTrim }
            if (rowIndex == -1) {
                val emptyDays = MutableList(31) { ProgramDayCode.VAZIO }
                emptyDays[dayIndexZeroBased] = code
                // The row id joins matricula, competencia and the current time in milliseconds, so
                // rows for the same pair added at different moments get different ids.
                prev.copy(programs = prev.programs + ScheduleProgramRow("prog-$matTrim-$compTrim-${System.currentTimeMillis()}", matTrim, compTrim, emptyDays))
            } else {
                prev.copy(programs = prev.programs.mapIndexed { i, r ->
                    if (i == rowIndex) r.copy(days = r.days.toMutableList().apply { this[dayIndexZeroBased] = code }) else r
                })
            }
        }
    }

    /**
     * competencia is split on "-" into year and month; if either part is missing or not a number,
     * the method returns before any change or message.
     */
    fun apply5x2(matricula: String, competencia: String, offWeekdayA: Int, offWeekdayB: Int) {
        val parts = competencia.split("-")
        val ano = parts.getOrNull(0)?.toIntOrNull() ?: return
        val mes = parts.getOrNull(1)?.toIntOrNull() ?: return
        // The pattern is built once, outside commit, and the same list becomes the row's days
        // whether a row is added or replaced.
        val pattern = ScheduleEngine.generatePattern5x2(ano, mes, offWeekdayA, offWeekdayB)

        commit { prev ->
            val matTrim = matricula.trim()
            val compTrim = competencia.trim()
            val rowIndex = prev.programs.indexOfFirst { it.matricula.trim() == matTrim && it.competencia.trim() == compTrim }
            if (rowIndex == -1) {
                prev.copy(programs = prev.programs + ScheduleProgramRow("prog-$matTrim-$compTrim-${System.currentTimeMillis()}", matTrim, compTrim, pattern))
            } else {
                prev.copy(programs = prev.programs.mapIndexed { i, r -> if (i == rowIndex) r.copy(days = pattern) else r })
            }
        }
        showMessage("Padrão 5x2 aplicado para matrícula #$matricula.")
    }

    /**
     * Every matching row, duplicates included, is reset to 31 VAZIO days; when nothing matches the
     * state is saved unchanged and the message still shows.
     */
    fun clearProgramRow(matricula: String, competencia: String) {
        commit { prev ->
            prev.copy(programs = prev.programs.map {
                if (it.matricula.trim() == matricula.trim() && it.competencia.trim() == competencia.trim()) {
                    it.copy(days = List(31) { ProgramDayCode.VAZIO })
                } else it
            })
        }
        showMessage("Programação limpa.")
    }

    fun removeDuplicateProgramRows(matricula: String, competencia: String) {
        commit { prev ->
            val matTrim = matricula.trim()
            val compTrim = competencia.trim()
            // Keeps the first matching row and drops the later ones.
            var seen = false
            // With rows A, B(match), C, D(match), the filter keeps A, B and C and drops D.
            prev.copy(programs = prev.programs.filter {
                val match = it.matricula.trim() == matTrim && it.competencia.trim() == compTrim
                if (match && seen) false else { if (match) seen = true; true }
            })
        }
        showMessage("Duplicidade removida.")
    }

    fun toggleChecklistItem(key: String, itemId: String) {
        commit { prev ->
            val currentMeta = prev.checklists[key] ?: ChecklistMeta()
            val nextChecked = currentMeta.checkedIds.toMutableMap()
            // An item with no stored value counts as unchecked, so its first toggle stores true.
            nextChecked[itemId] = !(nextChecked[itemId] ?: false)
            prev.copy(checklists = prev.checklists + (key to currentMeta.copy(checkedIds = nextChecked)))
        }
    }

    /**
     * A missing key starts from a default ChecklistMeta, so the transform always receives a value
     * and its result is stored under that key.
     */
    fun updateChecklistMeta(key: String, transform: (ChecklistMeta) -> ChecklistMeta) {
        commit { prev ->
            val currentMeta = prev.checklists[key] ?: ChecklistMeta()
            prev.copy(checklists = prev.checklists + (key to transform(currentMeta)))
        }
    }

    fun loadDemo() {
        commit { DemoData.createDemoState() }
        showMessage("Dados demonstrativos carregados no SQLite.")
    }

    fun clearAll() {
        commit { DemoData.createEmptyState() }
        showMessage("Base limpa.")
    }

    /**
     * Current checklists are passed to the importer, and its result replaces the whole state
     * through commit, so it is saved and, online, pushed. Any exception is shown as a message and
     * the state stays unchanged.
     */
    fun importXlsx(input: InputStream) {
        try {
            val imported = XlsxManager.importFromStream(input, _state.value.checklists)
            commit { imported }
            showMessage("Planilha importada (${imported.employees.size} colaboradores).")
        } catch (e: Exception) {
            showMessage(e.message ?: "Erro ao importar planilha XLSX.")
        }
    }

    /**
     * Export writes the current state as it is; failures become a message and nothing else
     * changes.
     */
    fun exportXlsx(output: OutputStream) {
        try {
            XlsxManager.exportToStream(_state.value, output)
            showMessage("Planilha .xlsx exportada com sucesso!")
        } catch (e: Exception) {
            showMessage(e.message ?: "Erro ao exportar planilha XLSX.")
        }
    }

    /**
     * Takes a state argument instead of reading _state, so the UI computes from the same snapshot
     * it is drawing.
     */
    fun computeMonthly(state: AppDataState): MonthlyScheduleResult {
        return ScheduleEngine.computeMonthlySchedule(state.parameters, state.employees, state.programs)
    }

    /**
     * Only the parameters of state are used beyond the monthly result, so monthly should come from
     * computeMonthly on the same state to keep both consistent.
     */
    fun computeWeekly(state: AppDataState, monthly: MonthlyScheduleResult): WeeklyValidationResult {
        return ScheduleEngine.computeWeeklyValidation(state.parameters, monthly)
    }
}
