package com.welrivo.xxp.network.yxk

/** 按学校分组的VR图 */
data class SchoolVrGroup(
    val schoolCode: String = "",
    val schoolName: String = "",
    val vrImages: List<VrImage> = emptyList()
)
