package com.welrivo.xxp.network.post

/**
 * 发布图片接口请求结构
 */
data class PostImageRequest(
    val post_id: Int,       // Int 类型
    val image_url: String   // 图片 URL 字符串
)
