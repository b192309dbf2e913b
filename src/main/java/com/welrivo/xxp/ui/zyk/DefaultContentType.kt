/*
 * ZYKScreen passes it as the contentType selector for its major list.
 */
package com.welrivo.xxp.ui.zyk

/**
 * Gives null for every item, so no item has a content type.
 */
internal object DefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
