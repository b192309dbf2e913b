package com.welrivo.xxp.network.post

// 创建帖子接口的响应模型
data class CreatePostResponse(
    val code: Int,
    val postId: Int,
    val message: String
)
