package com.welrivo.xxp.network.base

import com.google.gson.annotations.SerializedName

/** 后端统一响应包装 */
data class ApiResp<T>(
    @SerializedName("code") val code: Int,         // 业务码，0为成功
    @SerializedName("success") val success: Boolean,  // 成功标识
    @SerializedName("message") val message: String?,  // 人类可读提示
    @SerializedName("data") val data: T?,          // 实际载荷（可能为 null）
    @SerializedName("traceId") val traceId: String? = null, // 链路ID（若有）
    @SerializedName("ts") val ts: Long? = null    // 服务器时间戳
)
