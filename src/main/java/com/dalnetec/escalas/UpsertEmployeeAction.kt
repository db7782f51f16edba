/*
 * Adapts a receiver into a one-argument function that forwards an Employee to
 * EscalasViewModel.upsertEmployee.
 */
package com.dalnetec.escalas

import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.ui.EscalasViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class UpsertEmployeeAction(receiver: Any?) : FunctionReferenceImpl(1, receiver, EscalasViewModel::class.java, "upsertEmployee", "upsertEmployee(Lcom/dalnetec/escalas/model/Employee;)V", 0), Function1<Employee, Any?> {
    /**
     * The Employee is passed through unchanged; the receiver is cast on every call.
     */
    override fun invoke(p1: Employee) {
        (receiver as EscalasViewModel).upsertEmployee(p1)
    }
}
