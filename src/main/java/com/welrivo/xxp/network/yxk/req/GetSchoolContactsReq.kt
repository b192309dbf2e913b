package com.welrivo.xxp.network.yxk.req

/**
 * 学校ID请求对象，用于获取学校联系人信息的API调用
 * @property schoolId 学校ID，用于标识特定学校
 */
data class GetSchoolContactsReq(
    val schoolId: Int,
)
