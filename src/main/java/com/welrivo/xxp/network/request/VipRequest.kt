package com.welrivo.xxp.network.request

/**
 * Every field is required; vip, vipType and vipTime are plain strings with no format checks.
 */
data class VipRequest(
    val userId: Long,
    val vip: String,
    val vipType: String,
    val vipTime: String
)
