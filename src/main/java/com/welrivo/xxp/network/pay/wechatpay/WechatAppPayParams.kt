/*
 * WeChat APP payment parameters, all non-null strings, nested in the create-order response.
 */
package com.welrivo.xxp.network.pay.wechatpay

data class WechatAppPayParams(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String,
    val nonceStr: String,
    val timeStamp: String,
    val sign: String
)
