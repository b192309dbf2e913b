package com.welrivo.xxp.network.yxk.req

/**
 * 获取学校基本信息请求参数
 * @property schoolCode 用于查询目标学校的唯一标识代码
 */
data class GetSchoolBasicInfoReq(
    val schoolCode: String,
)
