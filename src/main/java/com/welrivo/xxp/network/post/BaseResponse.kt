/*
 * Status-only reply with a code, a success flag and a nullable message.
 */
package com.welrivo.xxp.network.post

data class BaseResponse(
    val code: Int,
    val success: Boolean,
    val message: String?,
)
