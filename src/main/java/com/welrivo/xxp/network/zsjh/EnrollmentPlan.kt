/*
 * Immutable value type for one enrollment-plan row; every field except the integer id may be null.
 */
package com.welrivo.xxp.network.zsjh

data class EnrollmentPlan(
    val id: Int,
    val province: String?,
    val city: String?,
    val nature: String?,
    val gradation: String?,
    val batch: String?,
    val schoolCode: String?,
    val schoolName: String?,
    val plannedYear: String?,
    val plannedNumber: String?,
    val tuition: String?,
    val remark: String?
)
