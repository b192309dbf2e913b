package com.welrivo.xxp.network.profile

// 上传头像响应
data class UploadAvatarResponse(
    val success: Boolean,
    val message: String,
    val avatarUrl: String? // 新头像 URL
)
