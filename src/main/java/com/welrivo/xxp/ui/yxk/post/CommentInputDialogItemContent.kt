/*
 * Shows one lazy-list entry as a small thumbnail, looking the entry up by index in the list the
 * instance holds.
 */
package com.welrivo.xxp.ui.yxk.post

import android.net.Uri

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

/** Preview of a picked image in the comment input dialog. */
class CommentInputDialogItemContent(
    private val items: List<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the entry at this index is not a Uri, null included, and an
        // out-of-range index throws too.
        val uri = items[index] as Uri
            AsyncImage(
                model = uri,
                contentDescription = null,
                modifier = Modifier
                    .size(64.dp)
                    .padding(4.dp)
            )
    }
}
