package com.welrivo.xxp.network.post.comment

/**
 * 评论数据模型
 */
data class Comment(
    val commentId: Int,
    val postId: Int,
    val userId: Int,
    val content: String,
    val createdAt: String,
    val userAvatar: String, // 用户头像
    val userName: String,   // 用户昵称
    val commentImages: List<CommentImage> = emptyList(),
    val replies: List<ReplyComment> = emptyList()
)
