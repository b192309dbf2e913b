/*
 * Bundles phone number, new password and reset code, all required non-null strings.
 */
package com.welrivo.xxp.network.user.req

data class UpdatePasswordReq(
    /**
     * 用户手机号
     */
    val phoneNumber: String,
    /**
     * 用户输入的新密码
     */
    val newPassword: String,
    /**
     * 重置密码验证码
     */
    val code: String
)
