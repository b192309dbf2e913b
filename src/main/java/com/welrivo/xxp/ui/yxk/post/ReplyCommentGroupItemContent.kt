/*
 * Draws one entry of a reply's image row as an 80dp rounded, cropped thumbnail loaded from its
 * URL. It attaches a click handler built from the shared callback, the reply and that image.
 */
package com.welrivo.xxp.ui.yxk.post

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.welrivo.xxp.network.post.comment.CommentImage
import com.welrivo.xxp.network.post.comment.ReplyComment

/** One image of a reply; a click opens the reply's images at this one. */
class ReplyCommentGroupItemContent(
    private val items: List<Any?>,
    private val onImageClick: Function2<List<String>, Int, Unit>,
    private val reply: ReplyComment
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry must be a CommentImage; other values or null make this cast throw.
        val image = items[index] as CommentImage
        AsyncImage(
            model = image.imageUrl,
            contentDescription = null,
            modifier = Modifier
                .size(80.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = remember(onImageClick, reply, image) {
                    // Because remember is keyed on the callback, the reply and the image, one
                    // handler object is kept across recompositions until any of the three changes.
                    ReplyCommentImageClickAction(onImageClick, reply, image)
                }),
            contentScale = ContentScale.Crop
        )
    }
}
