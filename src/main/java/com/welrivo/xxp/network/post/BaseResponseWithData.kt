/*
 * Status fields as in BaseResponse, plus a nullable payload of type T.
 */
package com.welrivo.xxp.network.post

data class BaseResponseWithData<T>(
    val code: Int,
    val success: Boolean,
    val message: String?,
    val data: T?
)
