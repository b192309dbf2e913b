/*
 * Request payload pairing a user id with the chosen plan string.
 */
package com.welrivo.xxp.network.pay.alipay

data class VipCreateAlipayReq(
    val userId: Long,
    val plan: String
)
