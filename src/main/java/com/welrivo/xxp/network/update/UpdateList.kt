package com.welrivo.xxp.network.update

import java.util.Date

//数据类：更新信息
data class UpdateList(
    val id: Int?,              // id
    val versionCode: Int,      // 版本号
    val versionName: String,   // 版本名称
    val updateMessage: String, // 更新提示信息
    val downloadUrl: String,   // 下载地址
    val forceUpdate: Int,      // 是否强制更新
    val releaseTime: Date?,    // 发布时间
    val releaseUser: String?,  // 发布人员
    val releaseIp: String?     // 发布人员IP
)
