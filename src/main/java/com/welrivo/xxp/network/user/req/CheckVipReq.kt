/*
 * Wraps one required user ID as an immutable request value object.
 */
package com.welrivo.xxp.network.user.req

data class CheckVipReq(
    /**
     * 用户ID
     */
    val userId: Long
)
