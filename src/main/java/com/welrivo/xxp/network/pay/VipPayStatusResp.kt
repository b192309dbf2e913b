package com.welrivo.xxp.network.pay

/**
 * Payment status of one order; only outTradeNo, status and paid are never null.
 */
data class VipPayStatusResp(
    val outTradeNo: String,

    // 支付状态
    val status: String,

    // 是否已支付
    val paid: Boolean,

    // 购买的套餐编码
    val planCode: String?,

    // 订单金额，单位：分
    val amountFen: Int?,

    // 微信 prepay_id
    val wxPrepayId: String?,

    // 微信交易号
    val wxTransactionId: String?,

    // 订单创建时间戳
    val createdAt: Long?,

    // 订单支付成功时间戳
    val paidAt: Long?,

    // 订单关闭时间戳
    val closedAt: Long?
)
