/*
 * Turns a per-major key function into a lookup by list index.
 */
package com.welrivo.xxp.ui.zyk

import com.welrivo.xxp.network.zyk.MajorListDTO

internal class ItemKeyAt(
    private val key: Function1<MajorListDTO, Any>,
    private val items: List<MajorListDTO>
) : Function1<Int, Any> {
    /**
     * Unlike the content type, the key returned here is never null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
