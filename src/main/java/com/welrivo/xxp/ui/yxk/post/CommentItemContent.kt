/*
 * Draws one entry of a comment's image row as a 100dp rounded, cropped thumbnail loaded from its
 * URL. It attaches a click handler built from the shared callback, the comment and that image.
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

import com.welrivo.xxp.network.post.comment.Comment
import com.welrivo.xxp.network.post.comment.CommentImage

/** One image of a comment; a click opens the comment's images at this one. */
class CommentItemContent(
    private val items: List<Any?>,
    private val onImageClick: Function2<List<String>, Int, Unit>,
    private val comment: Comment
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Entries must be CommentImage values; anything else, null included, makes this cast
        // throw.
        val img = items[index] as CommentImage
        AsyncImage(
            model = img.imageUrl,
            contentDescription = null,
            modifier = Modifier
                .size(100.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = remember(onImageClick, comment, img) {
                    // Because remember is keyed on all three values, the same handler object is
                    // reused across recompositions until one of them changes.
                    CommentImageClickAction(onImageClick, comment, img)
                }),
            contentScale = ContentScale.Crop
        )
    }
}
