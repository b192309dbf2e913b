/*
 * Maps a lazy-list index to the content type of its item.
 */
package com.welrivo.xxp.ui.yxk.post

class CommentItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
