package com.welrivo.xxp.network.zyxq

/**
 * 功能：用户兴趣答案提交请求实体
 */

data class SubmitRequest(
    val userId: Int,
    val answers: List<UserInterestAnswer>
)
