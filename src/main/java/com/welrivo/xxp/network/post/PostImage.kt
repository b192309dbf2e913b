package com.welrivo.xxp.network.post

/**
 * 图片数据类
 * 用于解析后端返回的 images 数组
 */
data class PostImage(
    val image_id: Int,
    val post_id: Int,
    val image_url: String
)
