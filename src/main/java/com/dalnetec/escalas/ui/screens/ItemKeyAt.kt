/*
 * Maps a lazy-list index to the key of its item.
 */
package com.dalnetec.escalas.ui.screens

internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
