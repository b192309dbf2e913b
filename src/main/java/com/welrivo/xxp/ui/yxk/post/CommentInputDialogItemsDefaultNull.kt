/*
 * Content-type function that ignores its item and always returns null.
 */
package com.welrivo.xxp.ui.yxk.post

object CommentInputDialogItemsDefaultNull : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
