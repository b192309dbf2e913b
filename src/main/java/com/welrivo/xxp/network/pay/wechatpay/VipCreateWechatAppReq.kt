package com.welrivo.xxp.network.pay.wechatpay

/**
 * 微信 APP 支付创建订单请求。
 */
data class VipCreateWechatAppReq(
    val userId: Long,
    val plan: String, //vip套餐plan
)
