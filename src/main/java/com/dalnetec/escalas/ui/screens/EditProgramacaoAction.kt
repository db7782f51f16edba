package com.dalnetec.escalas.ui.screens

import com.dalnetec.escalas.model.EmployeeScheduleSummary

// Forwards the row's employee registration number to the edit callback.
internal class EditProgramacaoAction(
    val onEditProgramacao: (String) -> Unit,
    val row: EmployeeScheduleSummary,
) : () -> Unit {
    override fun invoke() {
        // Only the matricula reaches the callback, so the edit target is identified by it.
        onEditProgramacao(row.employee.matricula)
    }

}
