package com.welrivo.xxp.network.base

/**
 * 业务异常。
 *
 * @property code 业务码（参见 [BizCodes]）
 * @property traceId 后端 traceId，便于反馈排查
 */
class BizException(
    val code: Int,
    override val message: String,
    val traceId: String? = null
) : RuntimeException(message)
