/*
 * Turns a per-notice content-type function into an index-based one by looking up the notice at
 * that index in the captured list.
 */
package com.welrivo.xxp.ui.home

import com.welrivo.xxp.network.update.Notice

private class NoticeContentTypeFunction(
    private val contentType: (Notice) -> Any?,
    private val items: List<Notice>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke( index: Int
    ): Any? = contentType(items[index])

}
