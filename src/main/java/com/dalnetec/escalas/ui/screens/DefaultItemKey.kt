package com.dalnetec.escalas.ui.screens

/**
 * Returns null for every item, so the list keys items by their position.
 */
internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
