/*
 * Adapts a receiver into a no-argument function that calls EscalasViewModel.clearAll.
 */
package com.dalnetec.escalas

import com.dalnetec.escalas.ui.EscalasViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ClearAllAction(receiver: Any?) : FunctionReferenceImpl(0, receiver, EscalasViewModel::class.java, "clearAll", "clearAll()V", 0), Function0<Any?> {
    /**
     * The receiver is cast on every call.
     */
    override fun invoke() {
        (receiver as EscalasViewModel).clearAll()
    }
}
