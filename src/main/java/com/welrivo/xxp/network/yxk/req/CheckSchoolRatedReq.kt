package com.welrivo.xxp.network.yxk.req

/**
 * 检查用户是否对学校进行过评分
 * @property schoolId 学校ID
 * @property userId 用户ID
 */
data class CheckSchoolRatedReq(
    val schoolId: Int,
    val userId: Int,
)
