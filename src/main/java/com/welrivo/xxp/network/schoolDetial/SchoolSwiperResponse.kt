/*
 * Immutable record keyed by id and school code; img and all three upload fields may be null.
 */
package com.welrivo.xxp.network.schoolDetial

data class SchoolSwiperResponse(
    val id: Int,
    val schoolCode: String,
    val schoolName: String,
    val img: String?,
    val uploadDate: String?,
    val uploadUser: String?,
    val uploadIp: String?
)
