/*
 * Same shape as ResetSmsReq: one required, unvalidated phone number string.
 */
package com.welrivo.xxp.network.user.req

data class SendSmsReq(
    /**
     * 用户手机号
     */
    val phone: String
)
