package com.dalnetec.escalas.ui.screens

/**
 * Returns null for every item, so all items share one content type.
 */
internal object DefaultContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
