/*
 * Content-type function that returns null for every item it receives.
 */
package com.welrivo.xxp.ui.yxk.post

object ReplyCommentGroupItemsDefaultNull : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
