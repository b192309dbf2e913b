package com.welrivo.xxp.network.pay.alipay

// 服务端返回：订单号和客户端 SDK 的 orderInfo 字符串
data class AlipayCreatePayResp(
    val outTradeNo: String,
    val orderStr: String
)
