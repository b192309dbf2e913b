/*
 * Holds a school name and a planned year, both required non-null strings.
 */
package com.welrivo.xxp.network.zsjh

data class EnrollmentPlanRequest(
    val schoolName: String,
    val plannedYear: String
)
