/*
 * Describes a recommended school, with its code, tag and list of AdmissionGroup entries.
 */
package com.welrivo.xxp.network.lqyc

data class RecommendedSchool(
    val schoolId: Int,
    val schoolName: String,
    val schoolCode: String,
    val tag: String,
    val groups: List<AdmissionGroup>
)
