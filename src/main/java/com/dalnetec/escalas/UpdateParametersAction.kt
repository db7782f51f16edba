/*
 * Adapts a receiver into a one-argument function that hands a ScheduleParameters transform to
 * EscalasViewModel.updateParameters.
 */
package com.dalnetec.escalas

import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.ui.EscalasViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class UpdateParametersAction(receiver: Any?) : FunctionReferenceImpl(1, receiver, EscalasViewModel::class.java, "updateParameters", "updateParameters(Lkotlin/jvm/functions/Function1;)V", 0), Function1<(ScheduleParameters) -> ScheduleParameters, Any?> {
    /**
     * The transform is passed on, not called here; updateParameters decides when it is applied.
     */
    override fun invoke(p1: ((ScheduleParameters) -> ScheduleParameters)) {
        (receiver as EscalasViewModel).updateParameters(p1)
    }
}
