/*
 * Turns a per-major content-type function into a lookup by list index.
 */
package com.welrivo.xxp.ui.zyk

import com.welrivo.xxp.network.zyk.MajorListDTO

internal class ItemContentTypeAt(
    private val contentType: Function1<MajorListDTO, Any?>,
    private val items: List<MajorListDTO>
) : Function1<Int, Any?> {
    /**
     * An index outside the list throws from the list access.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
