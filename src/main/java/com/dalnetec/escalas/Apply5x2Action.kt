/*
 * Adapts a receiver into a four-argument function that forwards each call to
 * EscalasViewModel.apply5x2.
 */
package com.dalnetec.escalas

import com.dalnetec.escalas.ui.EscalasViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class Apply5x2Action(receiver: Any?) : FunctionReferenceImpl(4, receiver, EscalasViewModel::class.java, "apply5x2", "apply5x2(Ljava/lang/String;Ljava/lang/String;II)V", 0), Function4<String, String, Int, Int, Any?> {
    /**
     * The receiver cast runs on every call, so a receiver of another type fails here, not at
     * construction.
     */
    override fun invoke(p1: String, p2: String, p3: Int, p4: Int) {
        (receiver as EscalasViewModel).apply5x2(p1, p2, p3, p4)
    }
}
