/*
 * Renders a checklist card inside a lazy list item: a header with the checked/total count and key,
 * a progress bar, a responsible-person field, one checkbox row per item of
 * DemoData.CHECKLIST_SECTIONS, and a notes field. Content reads the class's mutable properties on
 * each composition. It never changes checklist itself: text fields pass a copy-transform to
 * onUpdateChecklistMeta, and rows and checkboxes pass an item id to onToggleChecklistItem, so the
 * card shows a change only after the caller supplies new values.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnetec.escalas.data.DemoData
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * checkedCount and totalItems come from the caller rather than from checklist.checkedIds, so the
 * header and progress bar can differ from the checkboxes if the caller counts differently.
 */
internal class ChecklistCardItem(
    var checkedCount: Int,
    var totalItems: Int,
    var checklistKey: String,
    var onUpdateChecklistMeta: ((ChecklistMeta) -> ChecklistMeta) -> Unit,
    var checklist: ChecklistMeta,
    var onToggleChecklistItem: (String) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, KitColors.line)
        ) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Checklist de Conferência (${checkedCount}/${totalItems})", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = KitColors.purple)
                Text("Chave: $checklistKey", fontSize = 11.sp, color = KitColors.muted)

                // The divisor is raised to at least 1, so zero items gives 0f instead of dividing
                // by zero; 3 of 12 checked gives 0.25.
                val progress = remember(checkedCount, totalItems) {
                    { checkedCount.toFloat() / totalItems.coerceAtLeast(1) }
                }
                LinearProgressIndicator(progress = progress,
                    modifier = Modifier.fillMaxWidth(), color = KitColors.emerald,
                    trackColor = KitColors.lavBg)

                OutlinedTextField(
                    value = checklist.responsavel,
                    onValueChange = remember(onUpdateChecklistMeta) { { r ->
                        onUpdateChecklistMeta { m -> m.copy(responsavel = r) }
                    } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Responsável (nome + cargo)") },
                    singleLine = true
                )

                DemoData.CHECKLIST_SECTIONS.forEach { section ->
                    Text(section.title, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = KitColors.purple, modifier = Modifier.padding(top=6.dp))
                    // Each item destructures into its id, used as the key into checkedIds, and the
                    // label shown on screen.
                    section.items.forEach { (itemId, itemLabel) ->
                        val marked = checklist.checkedIds[itemId] == true
                        // Clicking anywhere on the row toggles by id instead of setting a value,
                        // so the caller decides the new state.
                        val toggle = remember(onToggleChecklistItem, itemId) {
                            { onToggleChecklistItem(itemId) }
                        }
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = toggle).padding(vertical=4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(checked = marked,
                                onCheckedChange = remember(onToggleChecklistItem, itemId) { { _ -> onToggleChecklistItem(itemId) } },
                                colors = CheckboxDefaults.colors(checkedColor = KitColors.emerald))
                            // Marked items are greyed and struck through.
                            Text(itemLabel, fontSize = 13.sp,
                                color = if(marked) KitColors.muted else KitColors.ink,
                                textDecoration = if(marked) TextDecoration.LineThrough else TextDecoration.None)
                        }
                    }
                }

                // Not single-line, unlike the responsible field, so notes can span several lines.
                OutlinedTextField(
                    value = checklist.observacoes,
                    onValueChange = remember(onUpdateChecklistMeta) { { o ->
                        onUpdateChecklistMeta { m -> m.copy(observacoes = o) }
                    } },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Observações (opcional)") }
                )
            }
        }
    }
}
