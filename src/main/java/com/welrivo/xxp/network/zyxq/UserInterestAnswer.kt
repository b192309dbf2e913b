package com.welrivo.xxp.network.zyxq

/**
 * 功能：用户答案提交实体
 */

data class UserInterestAnswer(
    val userId: Int,
    val questionId: Int,
    val selectedOptionId: Int,
    val typeCode: String
)
