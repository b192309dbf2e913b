package com.welrivo.xxp.network.user

/**
 *
 * @param expired Boolean 是否过期
 * @param vip String? VIP集合
 * @param vipType String? VIP类型
 * @param vipExpirationTime String? VIP到期时间
 */
data class CheckVipResp(
    val expired: Boolean, val vip: String? = null,
    val vipType: String? = null, val vipExpirationTime: String? = null
)
