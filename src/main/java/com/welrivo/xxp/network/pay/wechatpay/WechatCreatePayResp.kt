package com.welrivo.xxp.network.pay.wechatpay

/**
 * 微信 APP 支付创建订单响应。
 */
data class WechatCreatePayResp(
    val outTradeNo: String,
    val payParams: WechatAppPayParams
)
