/*
 * Click handler that passes all of a reply's image URLs and the clicked image's position to a
 * callback.
 */
package com.welrivo.xxp.ui.yxk.post

import com.welrivo.xxp.network.post.comment.CommentImage
import com.welrivo.xxp.network.post.comment.ReplyComment

internal class ReplyCommentImageClickAction(
    private val onImageClick: Function2<List<String>, Int, Unit>,
    private val reply: ReplyComment,
    private val image: CommentImage
) : Function0<Unit> {
    override fun invoke() {
        // indexOf returns the first equal image, or -1 if the image is absent.
        onImageClick(reply.commentImages.map { c -> c.imageUrl }, reply.commentImages.indexOf(image))
    }
}
