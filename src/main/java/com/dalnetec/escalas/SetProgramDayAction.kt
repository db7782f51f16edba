/*
 * Adapts a receiver into a four-argument function that forwards two strings, an Int and a
 * ProgramDayCode to EscalasViewModel.setProgramDay.
 */
package com.dalnetec.escalas

import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.ui.EscalasViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetProgramDayAction(receiver: Any?) : FunctionReferenceImpl(4, receiver, EscalasViewModel::class.java, "setProgramDay", "setProgramDay(Ljava/lang/String;Ljava/lang/String;ILcom/dalnetec/escalas/model/ProgramDayCode;)V", 0), Function4<String, String, Int, ProgramDayCode, Any?> {
    /**
     * Arguments pass through unchanged and in order; the receiver is cast on every call.
     */
    override fun invoke(p1: String, p2: String, p3: Int, p4: ProgramDayCode) {
        (receiver as EscalasViewModel).setProgramDay(p1, p2, p3, p4)
    }
}
