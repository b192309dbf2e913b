/*
 * Record like EnrollmentPlan but with every field nullable, no tuition, an Int planned number, and
 * three extra URL-named string fields.
 */
package com.welrivo.xxp.network.zsjh

data class EnrollmentPlanFile(
    val id: Int?,
    val province: String?,
    val city: String?,
    val nature: String?,
    val gradation: String?,
    val batch: String?,
    val schoolCode: String?,
    val schoolName: String?,
    val plannedYear: String?,
    val plannedNumber: Int?,
    val imageUrls: String?,
    val fileUrl: String?,
    val fromUrl: String?,
    val remark: String?
)
