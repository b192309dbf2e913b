package com.welrivo.xxp.network.yxk.req

/**
 * 占位字段，默认为 0。
 */
data class GetSchoolsReq(
    val dummy: Int = 0
)
