package com.welrivo.xxp.network.pay

/**
 * 支付方式
 */
enum class PayMethod {
    // 支付宝支付
    ALIPAY,

    // 微信支付
    WECHAT
}
