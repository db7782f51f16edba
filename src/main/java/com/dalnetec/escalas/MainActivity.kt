/*
 * Shows the sign-in screen until the view model holds a session, then a scaffold with a sector
 * picker, a logout button, a bottom bar and the screen for the selected tab out of five. All data
 * comes from the view model's state flows. The monthly and weekly results are derived here and
 * passed down, and screens send edits back through small action objects or direct model calls.
 * Spreadsheet import and export go through system document pickers, whose streams are handed to
 * the model. Toast messages are shown as snackbars and then cleared in the model.
 */
package com.dalnetec.escalas

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Business
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.ui.EscalasViewModel
import com.dalnetec.escalas.ui.screens.AuthScreen
import com.dalnetec.escalas.ui.screens.BaseFuncionariosScreen
import com.dalnetec.escalas.ui.screens.ConfigChecklistScreen
import com.dalnetec.escalas.ui.screens.EscalaMensalScreen
import com.dalnetec.escalas.ui.screens.ProgramacaoScreen
import com.dalnetec.escalas.ui.screens.ValidacaoSemanalScreen
import com.dalnetec.escalas.ui.theme.KitColors
import com.dalnetec.escalas.ui.theme.KitEscalasTheme

/**
 * Sets the app's content: KitEscalasApp inside the app theme.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme wraps the whole tree, so every screen below reads its colors and typography.
        setContent {
            KitEscalasTheme { KitEscalasApp() }
        }
    }
}

/**
 * viewModel() with no owner returns the instance scoped to the hosting activity, so the same model
 * survives configuration changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KitEscalasApp(model: EscalasViewModel = viewModel()) {
    // Each collectAsState subscribes to a model flow, and any new value recomposes this function
    // and everything derived below.
    val session by model.session.collectAsState()
    val authBusy by model.authBusy.collectAsState()
    val authError by model.authError.collectAsState()
    val appState by model.state.collectAsState()
    val toast by model.toastMessage.collectAsState()
    val context = LocalContext.current

    // Copied to a local val because a delegated property cannot be smart-cast; after the early
    // return this copy is known to be non-null.
    val currentSession = session
    if (currentSession == null) {
        AuthScreen(
            busy = authBusy,
            error = authError,
            onLogin = model::login,
            onRegister = model::register,
            onOfflineMode = model::enterOfflineMode,
        )
        // Returning here skips all the remembered state below, so tab, focus and menu state only
        // exist once a session does.
        return
    }

    // rememberSaveable keeps the open tab and the focused employee across configuration changes,
    // while the menu flag uses plain remember and starts closed again.
    var tab by rememberSaveable { mutableStateOf(NavTab.ESCALA) }
    var focusMatricula by rememberSaveable { mutableStateOf<String?>(null) }
    var sectorMenuOpen by remember { mutableStateOf(false) }
    val snackbarHost = remember { SnackbarHostState() }

    // Keyed on the message, so a new toast restarts the effect. showSnackbar suspends until the
    // snackbar is gone, and only then is the shown text passed to clearMessage. If toast changes
    // meanwhile, the effect is cancelled and the old text is never passed to clearMessage.
    LaunchedEffect(toast) {
        toast?.let {
            snackbarHost.showSnackbar(it)
            model.clearMessage(it)
        }
    }

    // ---------- Import / Export Excel ----------
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        // A null uri means the picker was cancelled. If openInputStream returns null nothing is
        // imported, and use closes the stream as soon as importXlsx returns, so reading must
        // finish inside that call.
        context.contentResolver.openInputStream(uri)?.use { input ->
            model.importXlsx(input)
        }
    }

    // The suggested file name comes from the launch call in the Config tab, and the stream
    // handling matches the import path.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument(
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        ),
    ) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        // The stream is closed when exportXlsx returns, so the whole workbook must be written
        // within that call.
        context.contentResolver.openOutputStream(uri)?.use { output ->
            model.exportXlsx(output)
        }
    }

    // ---------- Derived data ----------
    val sectors = remember(appState.employees) {
        // Recomputed only when the employee list changes, and it feeds the sector dropdown.
        ScheduleEngine.getUniqueSectors(appState.employees)
    }
    // monthly is rebuilt whenever appState changes. weekly is keyed on both state and monthly
    // because it is computed from the monthly result.
    val monthly = remember(appState) { model.computeMonthly(appState) }
    val weekly = remember(appState, monthly) { model.computeWeekly(appState, monthly) }

    // The same competência key builds the checklist key below and the exported file name
    // "Escala_<key>.xlsx".
    val compKey = ScheduleEngine.getCompetenciaKey(appState.parameters.ano, appState.parameters.mes)
    val sector = appState.parameters.setorSelecionado
    // An empty sector means "all sectors" and is stored under a fixed key
    val checklistKey = "${compKey}|${sector.ifEmpty { ScheduleEngine.ALL_SECTORS }}"
    // A missing entry yields a fresh ChecklistMeta that is not stored here; changes reach the map
    // only through the model calls that take checklistKey.
    val checklistEntry = appState.checklists[checklistKey] ?: ChecklistMeta()

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHost) },
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the title column all the remaining width, so the sector
                        // button stays at the end, and maxLines = 1 keeps long sector names from
                        // growing the bar.
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Escalas", maxLines = 1)
                            Text(
                                text = appState.parameters.setorSelecionado.ifEmpty { "Todos os setores" },
                                style = MaterialTheme.typography.labelSmall,
                                color = Color.White.copy(alpha = 0.8f),
                                maxLines = 1,
                            )
                        }
                        // The Box anchors the DropdownMenu to the icon button, so the menu opens
                        // next to it.
                        Box {
                            IconButton(onClick = { sectorMenuOpen = true }) {
                                Icon(
                                    Icons.Filled.Business,
                                    contentDescription = "Selecionar setor",
                                    tint = Color.White,
                                )
                            }
                            DropdownMenu(
                                expanded = sectorMenuOpen,
                                onDismissRequest = { sectorMenuOpen = false },
                            ) {
                                // The empty string means "all sectors". It matches the subtitle
                                // fallback and the ScheduleEngine.ALL_SECTORS checklist key.
                                DropdownMenuItem(
                                    text = { Text("Todos os setores") },
                                    onClick = {
                                        sectorMenuOpen = false
                                        model.selectSector("")
                                    },
                                )
                                // One item per sector found among the employees. Each item closes
                                // the menu before handing the sector to the model.
                                sectors.forEach { s ->
                                    DropdownMenuItem(
                                        text = { Text(s) },
                                        onClick = {
                                            sectorMenuOpen = false
                                            model.selectSector(s)
                                        },
                                    )
                                }
                            }
                        }
                    }
                },
                actions = {
                    IconButton(onClick = { model.logout() }) {
                        Icon(
                            Icons.AutoMirrored.Filled.Logout,
                            contentDescription = "Sair",
                            tint = Color.White,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = KitColors.purple,
                    titleContentColor = Color.White,
                ),
            )
        },
        bottomBar = { NavBottomBar(current = tab, onSelect = { tab = it }) },
        containerColor = KitColors.background,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Only the selected tab's screen is composed, so switching tabs disposes the other
            // screen's composition state.
            when (tab) {
                // Editing from the monthly view stores the employee's matricula and switches to
                // Programar, where ProgramacaoScreen receives it as focusMatricula.
                NavTab.ESCALA -> EscalaMensalScreen(
                    parameters = appState.parameters,
                    monthly = monthly,
                    onEditProgramacao = { mat ->
                        focusMatricula = mat
                        tab = NavTab.PROGRAMAR
                    },
                    onStepMonth = model::stepMonth,
                )
                // Each callback is the invoke of an action object built around model, and
                // focusMatricula stays set until another edit request replaces it.
                NavTab.PROGRAMAR -> ProgramacaoScreen(
                    state = appState,
                    focusMatricula = focusMatricula,
                    onSetDay = SetProgramDayAction(model)::invoke,
                    onApply5x2 = Apply5x2Action(model)::invoke,
                    onClearRow = ClearProgramRowAction(model)::invoke,
                    onRemoveDuplicate = RemoveDuplicateProgramRowsAction(model)::invoke,
                )
                // The team screen gets the currently selected sector, with an empty string meaning
                // all sectors.
                NavTab.EQUIPE -> BaseFuncionariosScreen(
                    employees = appState.employees,
                    selectedSector = sector,
                    onUpsert = UpsertEmployeeAction(model)::invoke,
                    onDelete = DeleteEmployeeAction(model)::invoke,
                )
                // Uses the same jump to Programar as the monthly view, focusing the chosen
                // employee.
                NavTab.VALIDAR -> ValidacaoSemanalScreen(
                    parameters = appState.parameters,
                    validation = weekly,
                    onEditProgramacao = { mat ->
                        focusMatricula = mat
                        tab = NavTab.PROGRAMAR
                    },
                )
                // Config is the only screen given the session and the checklist key. Its checklist
                // callbacks close over checklistKey, so edits land on the current competência and
                // sector. The import picker accepts the xlsx type plus application/octet-stream,
                // so files reported with a generic type can still be chosen.
                NavTab.CONFIG -> ConfigChecklistScreen(
                    state = appState,
                    session = currentSession,
                    checklistKey = checklistKey,
                    checklist = checklistEntry,
                    onUpdateParameters = UpdateParametersAction(model)::invoke,
                    onSyncNow = SyncNowAction(model)::invoke,
                    onReportPayment = ReportPaymentAction(model)::invoke,
                    onLogout = LogoutAction(model)::invoke,
                    onImportXlsx = {
                        importLauncher.launch(
                            arrayOf(
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                                "application/octet-stream",
                            ),
                        )
                    },
                    onExportXlsx = { exportLauncher.launch("Escala_$compKey.xlsx") },
                    onLoadDemo = LoadDemoAction(model)::invoke,
                    onClearAll = ClearAllAction(model)::invoke,
                    onToggleChecklistItem = { itemId ->
                        model.toggleChecklistItem(checklistKey, itemId)
                    },
                    onUpdateChecklistMeta = { transform ->
                        model.updateChecklistMeta(checklistKey, transform)
                    },
                )
            }
        }
    }
}
