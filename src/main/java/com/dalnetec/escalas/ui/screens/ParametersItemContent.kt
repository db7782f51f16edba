/*
 * Wraps ParametersCardContent in a white, rounded, thin-bordered card so it can be used as an item
 * in a lazy list. The update callback and the three text states are passed through unchanged.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.ui.theme.KitColors

@Composable
internal fun LazyItemScope.ParametersItemContent(
    onUpdateParameters: ( (ScheduleParameters) -> ScheduleParameters ) -> Unit,
    cargaText: MutableState<String>,
    jornadaText: MutableState<String>,
    intervaloText: MutableState<String>
) {
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, KitColors.line),
    ) {
        // Card's content lambda runs in ColumnScope, which provides the receiver this ColumnScope
        // extension needs.
        ParametersCardContent(
            onUpdateParameters = onUpdateParameters,
            cargaText = cargaText,
            jornadaText = jornadaText,
            intervaloText = intervaloText,
        )
    }
}
