/*
 * Immutable record for one school's admission group, with optional score and rank figures plus its
 * majors.
 */
package com.welrivo.xxp.network.lqyc

data class AdmissionGroup(
    val id: Int,
    val schoolId: Int,
    val schoolName: String?,
    val schoolCode: String?,
    val groupCode: String?,
    val batchName: String?,
    val minScore: Int?,
    val maxScore: Int?,
    val averageScore: Int?,
    val minRank: Int?,
    val maxRank: Int?,
    val tag: String?,
    val majors: List<AdmissionMajor>
)
