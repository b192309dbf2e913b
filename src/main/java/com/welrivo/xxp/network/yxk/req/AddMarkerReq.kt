package com.welrivo.xxp.network.yxk.req

/**
 * 创建标注请求
 *
 * @property vrImgId VR图片 ID
 * @property name 标注名称
 * @property type 标注类型
 * @property yaw 横向坐标
 * @property pitch 纵向坐标
 * @property description 标注介绍
 * @property linkScene 关联场景名称（可选）
 * @property linkSchoolCode 关联学校代码（可选）
 */
data class AddMarkerReq(
    val vrImgId: Int,
    val name: String,
    val type: String? = null,
    val yaw: Float,
    val pitch: Float,
    val description: String? = null,
    val linkScene: String? = null,
    val linkSchoolCode: String? = null,
)
