package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalnetec.escalas.data.AuthSession
import com.dalnetec.escalas.data.DemoData
import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.model.ScheduleParameters

@Composable
fun ConfigChecklistScreen(
    state: AppDataState,
    session: AuthSession?,
    checklistKey: String,
    checklist: ChecklistMeta,
    onUpdateParameters: ((ScheduleParameters) -> ScheduleParameters) -> Unit,
    onSyncNow: () -> Unit,
    onReportPayment: () -> Unit,
    onLogout: () -> Unit,
    onImportXlsx: () -> Unit,
    onExportXlsx: () -> Unit,
    onLoadDemo: () -> Unit,
    onClearAll: () -> Unit,
    onToggleChecklistItem: (String) -> Unit,
    onUpdateChecklistMeta: ((ChecklistMeta) -> ChecklistMeta) -> Unit,
) {
    val params = state.parameters
    // Each field's text is re-seeded only when its stored minute value changes, for example after
    // a sync or a demo load. Typed text stays untouched until a new value is stored.
    var cargaText by remember(params.cargaSemanalMin) {
        mutableStateOf(ScheduleEngine.formatMinutesToHHMM(params.cargaSemanalMin))
    }
    var jornadaText by remember(params.jornadaDiariaMin) {
        mutableStateOf(ScheduleEngine.formatMinutesToHHMM(params.jornadaDiariaMin))
    }
    var intervaloText by remember(params.intervaloMin) {
        mutableStateOf(ScheduleEngine.formatMinutesToHHMM(params.intervaloMin))
    }
    // The total counts every item in every section, so it can be zero when the sections have no
    // items.
    val totalChecklist = DemoData.CHECKLIST_SECTIONS.sumOf { it.items.size }
    // Only ids present in the current sections are counted, so stray entries in checkedIds never
    // push this above the total. An absent id counts as unchecked.
    val marcados = DemoData.CHECKLIST_SECTIONS.sumOf { sec ->
        sec.items.count { checklist.checkedIds[it.first] == true }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { ConfigChecklistHeader() }

        item {
            ConfigAccountSection(
                session = session,
                onSyncNow = onSyncNow,
                onReportPayment = onReportPayment,
                onLogout = onLogout,
            )
        }

        item {
            ConfigDataSection(
                onImportXlsx = onImportXlsx,
                onExportXlsx = onExportXlsx,
                onLoadDemo = onLoadDemo,
                onClearAll = onClearAll,
            )
        }

        // The three field texts live in this function rather than inside the item, so typed but
        // uncommitted text survives the item leaving the composition when scrolled off-screen.
        item {
            ConfigParametersSection(
                onUpdateParameters = onUpdateParameters,
                cargaText = cargaText,
                onCargaTextChange = { cargaText = it },
                jornadaText = jornadaText,
                onJornadaTextChange = { jornadaText = it },
                intervaloText = intervaloText,
                onIntervaloTextChange = { intervaloText = it },
            )
        }

        item {
            ConfigChecklistSection(
                marcados = marcados,
                totalChecklist = totalChecklist,
                checklistKey = checklistKey,
                checklist = checklist,
                onUpdateChecklistMeta = onUpdateChecklistMeta,
                onToggleChecklistItem = onToggleChecklistItem,
            )
        }
        item { ConfigChecklistFooter() }
    }
}
