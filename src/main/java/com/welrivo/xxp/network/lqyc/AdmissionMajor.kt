/*
 * Immutable per-major record in which only majorName is non-null.
 */
package com.welrivo.xxp.network.lqyc

data class AdmissionMajor(
    val majorName: String,
    val minScore: Int?,
    val maxScore: Int?,
    val averageScore: Int?,
    val minRank: Int?
)
