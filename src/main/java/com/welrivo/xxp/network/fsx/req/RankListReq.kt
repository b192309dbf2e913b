/*
 * Bundles province, category, score, batch and subject type, with only the tag left optional and
 * null by default.
 */
package com.welrivo.xxp.network.fsx.req

data class RankListReq(
    val province: String,
    val categoryId: Int,
    val score: Int,
    val batchId: Int,
    val subjectType: String,
    val tag: String? = null,
)
