package com.welrivo.xxp.network.post

// 帖子列表的响应封装
data class GetPostsResponse(
    val total: Int,
    val pageSize: Int,
    val pageNo: Int,
    val totalPages: Int,
    val list: List<Post>
)
