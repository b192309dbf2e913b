package com.welrivo.xxp.ui.xysj

/**
 * 季节信息数据类
 */
internal data class SeasonInfo(
    val season: String,           // 季节名称
    val timePeriod: String,       // 时间段
    val formattedTime: String     // 格式化后的时间字符串
)
