package com.welrivo.xxp.network.yxk.req

/**
 * Id, vrImgId, name, yaw and pitch must always be given; the other four default to null.
 */
data class UpdateMarkerReq(
    /** 标注 ID（必传） */
    val id: Int,
    /** VR 图片 ID（必传） */
    val vrImgId: Int,
    /** 标注名称 */
    val name: String,
    /** 标注类型 */
    val type: String? = null,
    /** 横向位置 */
    val yaw: Float,
    /** 纵向位置 */
    val pitch: Float,
    /** 描述信息 */
    val description: String? = null,
    /** 关联场景 */
    val linkScene: String? = null,
    /** 跳转学校编码 */
    val linkSchoolCode: String? = null
)
