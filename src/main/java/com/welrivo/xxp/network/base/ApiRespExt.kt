package com.welrivo.xxp.network.base

fun <T> ApiResp<T>.unwrap(): T {
    // Null data fails too; use ensureOk when no payload is expected.
    if (code != 0 || !success || data == null) {
        throw BizException(code, message ?: "ERROR", traceId)
    }
    return data
}

fun ApiResp<*>.ensureOk() {
    if (code != 0 || !success) {
        throw BizException(code, message ?: "ERROR", traceId)
    }
}

/** Plain-function forms of [unwrap] and [ensureOk], as some callers write them. */
@JvmName("unwrapResp")
fun <T> unwrap(resp: ApiResp<T>): T = resp.unwrap()

@JvmName("ensureRespOk")
fun ensureOk(resp: ApiResp<*>) = resp.ensureOk()
