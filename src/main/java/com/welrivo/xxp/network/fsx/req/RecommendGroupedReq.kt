/*
 * Has exactly the same fields and defaults as RankListReq, so the tag is null unless given.
 */
package com.welrivo.xxp.network.fsx.req

data class RecommendGroupedReq(
    val province: String,
    val categoryId: Int,
    val score: Int,
    val batchId: Int,
    val subjectType: String,
    val tag: String? = null,
)
