/*
 * Turns a per-notice key function into an index-based one by reading the notice at that index from
 * the captured list.
 */
package com.welrivo.xxp.ui.home

import com.welrivo.xxp.network.update.Notice

private class NoticeKeyFunction(
    private val key: (Notice) -> Any,
    private val items: List<Notice>
) : (Int) -> Any {
    override fun invoke( index: Int
    ): Any = key(items[index])

}
