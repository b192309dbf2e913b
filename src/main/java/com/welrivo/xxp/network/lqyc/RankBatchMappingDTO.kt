/*
 * Pairs a province's score batch id with its rank batch id, plus a tag and optional remark.
 */
package com.welrivo.xxp.network.lqyc

data class RankBatchMappingDTO(
    val province: String,
    val scoreBatchId: Int,
    val rankBatchId: Int,
    val tag: String,
    val remark: String?
)
