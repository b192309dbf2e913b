package com.welrivo.xxp.ui.zyk

/**
 * Gives null for every item, so lazy items stay keyed by position.
 */
internal object DefaultItemKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
