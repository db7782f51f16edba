/*
 * Renders the editable card body for three schedule durations (weekly load, daily shift and break)
 * as HH:MM text fields. The typed text lives in caller-owned MutableState, and parsed minutes go
 * into ScheduleParameters through onUpdateParameters. That callback takes a transform from old
 * parameters to new, so each edit copies and changes a single field. While a field's text fails to
 * parse, the text and the stored parameter can differ. Only the restore button resets both
 * together.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnetec.escalas.engine.ScheduleEngine
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * The caller must pass the same MutableState objects on every recomposition, or partly typed text
 * is lost.
 */
@Composable
internal fun ColumnScope.ParametersCardContent(
    onUpdateParameters: ( (ScheduleParameters) -> ScheduleParameters ) -> Unit,
    cargaText: MutableState<String>,
    jornadaText: MutableState<String>,
    intervaloText: MutableState<String>
) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {

            // Cabeçalho: título + botão restaurar padrão
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Parâmetros de Jornada", color = KitColors.purple, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The defaults are set twice, in minutes and as text: 2520 = 42×60 is "42:00", 504
                // = 8×60+24 is "08:24", and 60 is "01:00". Changing only the parameters would
                // leave the fields showing the old text.
                TextButton(onClick = {
                    onUpdateParameters { it.copy(cargaSemanalMin = 2520, jornadaDiariaMin = 504, intervaloMin = 60) }
                    cargaText.value = "42:00"; jornadaText.value = "08:24"; intervaloText.value = "01:00"
                }) { Text("Restaurar padrão") }
            }

            // Fila de 3 campos
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The raw text is stored before parsing so the field always echoes what was typed.
                // Any value for which parseHHMMToMinutes returns null leaves cargaSemanalMin
                // unchanged.
                OutlinedTextField(
                    value = cargaText.value,
                    onValueChange = { v ->
                        cargaText.value = v
                        val mins = ScheduleEngine.parseHHMMToMinutes(v)
                        if (mins != null) onUpdateParameters { it.copy(cargaSemanalMin = mins) }
                    },
                    label = { Text("Carga semanal") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // Each of the three fields has weight(1f), so they split the row width equally
                // after the 8 dp gaps.
                OutlinedTextField(
                    value = jornadaText.value,
                    onValueChange = { v ->
                        jornadaText.value = v
                        val mins = ScheduleEngine.parseHHMMToMinutes(v)
                        if (mins != null) onUpdateParameters { it.copy(jornadaDiariaMin = mins) }
                    },
                    label = { Text("Jornada diária") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // Same rule as the other fields: an unparsable interval keeps the previous
                // intervaloMin.
                OutlinedTextField(
                    value = intervaloText.value,
                    onValueChange = { v ->
                        intervaloText.value = v
                        val mins = ScheduleEngine.parseHHMMToMinutes(v)
                        if (mins != null) onUpdateParameters { it.copy(intervaloMin = mins) }
                    },
                    label = { Text("Intervalo") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
            }
        }
}
