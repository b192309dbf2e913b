/*
 * Holds one required phone number string, with no format check here.
 */
package com.welrivo.xxp.network.user.req

data class ResetSmsReq(
    /**
     * 用户手机号
     */
    val phone: String
)
