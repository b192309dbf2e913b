/*
 * Immutable record of one school video; size and time are kept as strings, while videoFrom, thumb
 * and the upload fields may be null.
 */
package com.welrivo.xxp.network.schoolDetial

data class SchoolVideoResponse(
    val id: Int,
    val schoolCode: String,
    val schoolName: String,
    val video: String,
    val videoSize: String,
    val videoTime: String,
    val videoFrom: String?,
    val thumb: String?,
    val uploadDate: String?,
    val uploadUser: String?,
    val uploadIp: String?
)
