package com.welrivo.xxp.network.schoolDetial

/**
 * 学校微信
 */
data class SchoolWechat(
    val label: String? = null,
    val wechatType: String = "微信群",
    val accountName: String? = null,
    val qrImageUrl: String? = null,
    val validUntil: String? = null,
    val isMain: Boolean = false,
    val isOfficial: Boolean = true,
)
