/*
 * Holds one post as read from the backend's JSON, together with its images, like state, and author
 * and school details. Fields without @SerializedName bind to keys spelled exactly like the
 * property names, so snake_case and camelCase keys sit side by side.
 */
package com.welrivo.xxp.network.post

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for absent keys; explicit JSON nulls still override them.
 */
data class Post(
    val post_id: Int = 0,           // 后端字段名是 post_id
    val school_id: Int = 0,
    val user_id: Int = 0,
    val title: String = "",
    val content: String = "",
    val ip_address: String? = "",
    val device_model: String? = "",
    val commentCount: Int = 0,      // 后端字段 commentCount
    val likeCount: Int = 0,         // 后端字段 likeCount
    val created_at: String = "",       // 后端字段 created_at

    val images: List<PostImage> = emptyList(), // 图片数组
    // 兼容多种可能的后端字段名，同时设置默认值，防止空值崩溃
    @SerializedName(value = "isLiked", alternate = ["liked", "is_liked"])
    val isLiked: Boolean = false,


    @SerializedName("userName")
    val userName: String = "",

    @SerializedName("userAvatar")
    val userAvatar: String = "",

    val isLiking: Boolean = false,

    @SerializedName("schoolName")
    val schoolName: String = "",

    @SerializedName("schoolCode")
    val schoolCode: String = "",

    @SerializedName("schoolAvatar")
    val schoolAvatar: String = "",



)
