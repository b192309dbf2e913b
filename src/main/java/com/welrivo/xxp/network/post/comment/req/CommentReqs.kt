/*
 * Request bodies for creating a comment on a post and a reply to a comment. Each is tagged with
 * the author's user ID and device model.
 */
package com.welrivo.xxp.network.post.comment.req

/** [images] is a comma-separated list of image URLs, or null. */
data class CommentCreateReq(
    val postId: Int,
    val userId: Int,
    val content: String,
    val images: String?,
    val deviceModel: String
)

data class ReplyCreateReq(
    val commentId: Int,
    val userId: Int,
    val content: String,
    val images: String?,
    val deviceModel: String
)
