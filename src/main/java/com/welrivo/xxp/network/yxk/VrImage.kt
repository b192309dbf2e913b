package com.welrivo.xxp.network.yxk

import java.io.Serializable

/** 全景VR图 */
data class VrImage(
    val id: Int,
    val schoolCode: String,
    val schoolName: String,
    val scene: String,
    val sceneName: String?,
    val sceneType: String?,
    val url: String,
    val thumbnailUrl: String?,
    val uploadDate: String,
    val uploadUser: String,
    val uploadIp: String,
    val resolution: String?,
    val fileSize: Double?,
    val description: String?,
    val status: String?,
    val visitCount: String
) : Serializable
