/*
 * Draws one lazy-list row: the notice at the given index, followed by a divider.
 */
package com.welrivo.xxp.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import com.welrivo.xxp.network.update.Notice

internal class NoticeRowContent(
    private val items: List<Notice>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be valid for items, or the lookup throws.
        val notice = items[index]
        NoticeItem(notice = notice)
        // A divider is drawn after every notice, including the last one.
        Divider()
    }

}
