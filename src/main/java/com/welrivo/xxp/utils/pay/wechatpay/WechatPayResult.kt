/*
 * The outcome of a WeChat payment: success, cancellation, or failure with a code and message.
 */
package com.welrivo.xxp.utils.pay.wechatpay

sealed class WechatPayResult {
    data object Success : WechatPayResult()
    data object Cancel : WechatPayResult()
    data class Fail(val code: Int, val message: String) : WechatPayResult()
}
