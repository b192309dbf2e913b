/*
 * Carries the province, category and score for a rank query; batchId defaults to 2.
 */
package com.welrivo.xxp.network.lqyc

data class RankQueryRequest(
    val province: String,
    val categoryId: Int,
    val score: Int,
    val batchId: Int = 2
)
