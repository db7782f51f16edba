/*
 * Adapts a receiver into a no-argument function that calls EscalasViewModel.syncNow.
 */
package com.dalnetec.escalas

import com.dalnetec.escalas.ui.EscalasViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SyncNowAction(receiver: Any?) : FunctionReferenceImpl(0, receiver, EscalasViewModel::class.java, "syncNow", "syncNow()V", 0), Function0<Any?> {
    /**
     * The receiver is cast on every call.
     */
    override fun invoke() {
        (receiver as EscalasViewModel).syncNow()
    }
}
