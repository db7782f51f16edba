/*
 * Maps a lazy-list index to the content type of its item.
 */
package com.dalnetec.escalas.ui.screens

internal class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
