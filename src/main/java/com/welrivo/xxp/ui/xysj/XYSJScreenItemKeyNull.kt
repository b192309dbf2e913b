/*
 * A key function that ignores its argument and returns null for every item.
 */
package com.welrivo.xxp.ui.xysj

internal object XYSJScreenItemKeyNull : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
