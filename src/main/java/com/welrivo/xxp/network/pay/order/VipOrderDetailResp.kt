package com.welrivo.xxp.network.pay.order

// 订单详情
data class VipOrderDetailResp(
    val outTradeNo: String,
    val productType: String?,
    val planCode: String?,
    val planName: String?,
    val amountFen: Int?,
    val currency: String?,
    val payChannel: String?,
    val payScene: String?,
    val status: String,
    val statusText: String?,
    val wxTransactionId: String?,
    val createdAt: Long?,
    val paidAt: Long?,
    val closedAt: Long?
)
