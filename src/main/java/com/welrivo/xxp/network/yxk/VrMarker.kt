package com.welrivo.xxp.network.yxk

/** VR标记点 */
data class VrMarker(
    val id: Int? = null,
    val vrImgId: Int,
    val name: String,
    val type: String? = null,
    val yaw: Float,
    val pitch: Float,
    val description: String? = null,
    val linkScene: String? = null,
    val linkSchoolCode: String? = null,
    val clickCount: Int? = 0
)
