package com.welrivo.xxp.network.zyxq

/**
 *
 *
 * 功能： 兴趣题目实体
 *
 */

data class InterestQuestion(
    val id: Int,
    val title: String,
    val orderNum: Int,
    val options: List<InterestOption>
)
