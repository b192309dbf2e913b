package com.welrivo.xxp.network.yxk.req

/**
 * 学校ID请求对象，用于根据学校ID获取院系及专业信息
 * @property schoolId 学校的唯一标识ID
 */
data class GetDepartmentsWithMajorsReq(
    val schoolId: Int,
)
