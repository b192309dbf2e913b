/*
 * Immutable batch record whose enabled field defaults to 1 when omitted at construction.
 */
package com.welrivo.xxp.network.fsx

data class ScoreBatch(
    val id: Int,
    val batchName: String,
    val priority: Int,
    val enabled: Int = 1
)
