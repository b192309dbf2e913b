package com.welrivo.xxp.network.pay.order

// 订单列表项
data class VipOrderItemResp(
    val outTradeNo: String,
    val productType: String?,
    val planCode: String?,
    val planName: String?,
    val amountFen: Int?,
    val status: String,
    val statusText: String?,
    val createdAt: Long?,
    val paidAt: Long?,
    val closedAt: Long?
)
