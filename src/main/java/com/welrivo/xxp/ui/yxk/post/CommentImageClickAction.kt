/*
 * Click handler that passes all of a comment's image URLs and the clicked image's position to a
 * callback.
 */
package com.welrivo.xxp.ui.yxk.post

import com.welrivo.xxp.network.post.comment.Comment
import com.welrivo.xxp.network.post.comment.CommentImage

internal class CommentImageClickAction(
    private val onImageClick: Function2<List<String>, Int, Unit>,
    private val comment: Comment,
    private val img: CommentImage
) : Function0<Unit> {
    override fun invoke() {
        // indexOf returns the first equal image, or -1 if the image is absent.
        onImageClick(comment.commentImages.map { c -> c.imageUrl }, comment.commentImages.indexOf(img))
    }
}
