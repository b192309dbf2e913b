package com.welrivo.xxp.network.yxk

/**
 * Only id is non-null; every other field, schoolName included, may be absent, so display code
 * needs fallbacks.
 */
data class SchoolListResponse(
    val id: Int,
    val schoolCode: String?,      // 学校编号
    val schoolName: String?,      // 学校名称
    val schoolAvatar: String?,    // 头像 URL 或文件名
    val schoolType: String?,      // 学校属性
    val schoolNature: String?,    // 办学性质
    val schoolTag: String?,       // 学校标签
    val schoolRegion: String?,    // 地区
    val schoolHome: String?,      // 院校说明
    val schoolEnroll: String?,    // 招生说明
    val schoolScore: String?,     // 分数情况
    val schoolNote: String?       // 注意事项
)
