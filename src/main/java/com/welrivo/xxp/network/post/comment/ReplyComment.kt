/*
 * Holds one reply to a comment, linked by commentId, with author name, avatar and images.
 */
package com.welrivo.xxp.network.post.comment

data class ReplyComment(
    val replyId: Int,
    val commentId: Int,
    val userId: Int,
    val content: String,

    val ipAddress: String?,
    val deviceModel: String?,

    val createdAt: String,

    val userName: String,
    val userAvatar: String,

    val commentImages: List<CommentImage> = emptyList()
)
