package com.welrivo.xxp.network.zyxq

/**
 *
 *
 * 功能： 兴趣题目选项实体
 *
 */

data class InterestOption(
    val id: Int,
    val questionId: Int,
    val text: String,
    val typeCode: String
)
