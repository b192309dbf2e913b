/*
 * Wraps the fields of the Alipay client's callback result.
 */
package com.welrivo.xxp.network.pay.alipay

// 支付宝客户端回调结果
data class AlipayResult(
    val resultStatus: String,   // "9000"=成功
    val result: String,
    val memo: String
) {
    /**
     * Exact string match; every other status counts as failure.
     */
    val isSuccess get() = resultStatus == "9000"
}
