/*
 * Adapts a receiver into a two-argument function that passes both strings, in order, to
 * EscalasViewModel.clearProgramRow.
 */
package com.dalnetec.escalas

import com.dalnetec.escalas.ui.EscalasViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ClearProgramRowAction(receiver: Any?) : FunctionReferenceImpl(2, receiver, EscalasViewModel::class.java, "clearProgramRow", "clearProgramRow(Ljava/lang/String;Ljava/lang/String;)V", 0), Function2<String, String, Any?> {
    /**
     * The receiver is cast on every invocation.
     */
    override fun invoke(p1: String, p2: String) {
        (receiver as EscalasViewModel).clearProgramRow(p1, p2)
    }
}
