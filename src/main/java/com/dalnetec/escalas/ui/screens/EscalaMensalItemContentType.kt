/*
 * Maps a list index to contentType's result for that item.
 */
package com.dalnetec.escalas.ui.screens

internal class EscalaMensalItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
