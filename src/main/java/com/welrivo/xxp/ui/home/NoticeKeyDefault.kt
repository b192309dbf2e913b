/*
 * A default key function that ignores its argument and always returns null.
 */
package com.welrivo.xxp.ui.home

private object NoticeKeyDefault : (Any) -> Nothing? {
    override fun invoke( it: Any
    ): Nothing? = null

}
