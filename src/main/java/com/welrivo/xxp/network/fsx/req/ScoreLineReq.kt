/*
 * Pairs a school code with batch and category IDs, and none of these three fields has a default.
 */
package com.welrivo.xxp.network.fsx.req

data class ScoreLineReq(
    val schoolCode: String,
    val batchId: Int,
    val categoryId: Int
)
