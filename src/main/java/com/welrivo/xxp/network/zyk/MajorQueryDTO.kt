package com.welrivo.xxp.network.zyk

/**
 * All filters default to null; paging defaults to page 1, 20 items.
 */
data class MajorQueryDTO(
    val keyword: String? = null, // 可选 搜索关键词
    val majorGradation: String? = null, // 可选
    val majorCategoryCode: String? = null, // 可选
    val majorYear: String? = null, // 可选 专业年份
    val pageNum: Int = 1, // 页面
    val pageSize: Int = 20 // 每页大小
)
