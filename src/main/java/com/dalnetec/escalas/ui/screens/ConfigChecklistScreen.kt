/*
 * Builds the settings screen as one scrolling lazy list of cards: account, data base actions,
 * schedule parameters and the period checklist, then a footer note. The data arrives as
 * AppDataState, the optional session and the checklist meta, and every change leaves through
 * callbacks. The screen keeps only three text-field buffers of its own. Parameter and
 * checklist-meta updates are passed as transform functions from the old value to the new one, not
 * as ready values. The buffers are remembered here, above the list, so they last while the
 * parameters item scrolls out of and back into composition.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnetec.escalas.data.AuthSession
import com.dalnetec.escalas.data.DemoData
import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.ui.theme.KitColors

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
    // Keyed on the stored minutes, the buffer is rebuilt only when that value changes. Typing is
    // not overwritten on recomposition, but an outside change, such as an import or a demo load,
    // resets the text to the newly formatted value.
    val cargaText = remember(params.cargaSemanalMin) {
        mutableStateOf(ScheduleEngine.formatMinutesToHHMM(params.cargaSemanalMin))
    }
    // Same keying rule as the weekly load buffer, here for the daily shift minutes.
    val jornadaText = remember(params.jornadaDiariaMin) {
        mutableStateOf(ScheduleEngine.formatMinutesToHHMM(params.jornadaDiariaMin))
    }
    // Same keying rule, for the break minutes.
    val intervaloText = remember(params.intervaloMin) {
        mutableStateOf(ScheduleEngine.formatMinutesToHHMM(params.intervaloMin))
    }
    // The total counts every item in every section of the fixed DemoData list, whatever the
    // checklist holds. It is recomputed on each composition.
    val totalChecklist = DemoData.CHECKLIST_SECTIONS.sumOf { it.items.size }
    // Only ids mapped to true count as checked; absent or false ids do not. Ids in checkedIds that
    // no section lists are ignored, so this count never exceeds the total. Example: sections of 3
    // and 2 items with one true id in each give 2 of 5.
    val marcados = DemoData.CHECKLIST_SECTIONS.sumOf { sec ->
        sec.items.count { checklist.checkedIds[it.first] == true }
    }

    // Each card is its own item, so spacing comes from spacedBy and not from padding inside the
    // cards.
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

        // Arguments are positional, so their order must match the parameter order of
        // ParametersItemContent.
        item { ParametersItemContent(onUpdateParameters, cargaText, jornadaText, intervaloText) }

        item {
            // A new ChecklistCardItem is built each time this item composes. Content is called
            // inside with, so it runs with that instance as receiver.
            with(ChecklistCardItem(marcados, totalChecklist, checklistKey, onUpdateChecklistMeta, checklist, onToggleChecklistItem)) {
                Content()
            }
        }
        item { ConfigChecklistFooter() }
    }
}

@Composable
private fun ConfigChecklistHeader() {
    Column {
        Text("Configurações", color = KitColors.purple, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(
            "Conta, base de dados, parâmetros de jornada e checklist do período.",
            color = KitColors.muted,
            fontSize = 12.sp,
        )
    }
}

@Composable
private fun ConfigAccountSection(
    session: AuthSession?,
    onSyncNow: () -> Unit,
    onReportPayment: () -> Unit,
    onLogout: () -> Unit,
) {
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, KitColors.line),
    ) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Conta", color = KitColors.purple, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // With no session, the card shows only its title and the three buttons. Sync, payment
            // and logout stay clickable either way.
            if (session != null) {
                Text(session.fullName, color = KitColors.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text("@${session.username}", color = KitColors.muted, fontSize = 12.sp)
                // isNotBlank hides the line for an empty or whitespace-only email.
                if (session.email.isNotBlank()) {
                    Text(session.email, color = KitColors.muted, fontSize = 12.sp)
                }
                Text("Assinatura: ${session.subscriptionStatus}", color = KitColors.ink, fontSize = 12.sp)
                // offlineOnly picks the local-storage note over the server URL, so serverUrl is
                // shown only for online sessions.
                Text(
                    if (session.offlineOnly) "Modo offline (SQLite local)" else "Servidor: ${session.serverUrl}",
                    color = KitColors.muted,
                    fontSize = 12.sp,
                )
            }
            Button(
                onClick = onSyncNow,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = KitColors.purple),
            ) { Text("Sincronizar agora") }
            OutlinedButton(onClick = onReportPayment, modifier = Modifier.fillMaxWidth()) {
                Text("Informar mensalidade", color = KitColors.purple)
            }
            OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
                Text("Sair", color = KitColors.redText)
            }
        }
    }
}

@Composable
private fun ConfigDataSection(
    onImportXlsx: () -> Unit,
    onExportXlsx: () -> Unit,
    onLoadDemo: () -> Unit,
    onClearAll: () -> Unit,
) {
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, KitColors.line),
    ) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Base de dados", color = KitColors.purple, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Both buttons take weight 1f, so they split the row width equally whatever their
            // labels.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onImportXlsx, modifier = Modifier.weight(1f)) {
                    Text("Importar XLSX", color = KitColors.purple)
                }
                OutlinedButton(onClick = onExportXlsx, modifier = Modifier.weight(1f)) {
                    Text("Exportar XLSX", color = KitColors.purple)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = onLoadDemo,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = KitColors.emerald),
                ) { Text("Carregar demo") }
                // Clearing calls onClearAll directly on click; this screen asks for no
                // confirmation before it.
                Button(
                    onClick = onClearAll,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = KitColors.redBg,
                        contentColor = KitColors.redText,
                    ),
                ) { Text("Limpar base") }
            }
        }
    }
}

@Composable
private fun ConfigChecklistFooter() {
    // Static text; nothing in this screen checks whether a sync really took place.
    Text(
        "Tudo fica salvo no SQLite do aparelho; com conta online, cada alteração também vai para o servidor.",
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        color = KitColors.muted,
        fontSize = 11.sp,
        textAlign = TextAlign.Center,
    )
}
