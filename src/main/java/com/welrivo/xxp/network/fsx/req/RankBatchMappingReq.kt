/*
 * Carries a province plus an optional batch ID that stays null when the caller leaves it out.
 */
package com.welrivo.xxp.network.fsx.req

data class RankBatchMappingReq(
    val province: String,
    /** 可选：省内批次ID */
    val scoreBatchId: Int? = null,
)
