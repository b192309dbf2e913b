/*
 * Identifies the user by a required id, while name, phone, email and region may each be null.
 */
package com.welrivo.xxp.network.request

data class UpdateProfileRequest(
    val id: Long,
    /** 昵称 */
    val name: String?,
    /** 电话号码 */
    val phone: String?,
    /** 邮箱地址 */
    val email: String?,
    /** 地区 */
    val region: String?
)
