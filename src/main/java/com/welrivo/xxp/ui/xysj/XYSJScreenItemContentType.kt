/*
 * Turns an item-based content-type function into an index-based one by applying it to
 * items[index].
 */
package com.welrivo.xxp.ui.xysj

internal class XYSJScreenItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
