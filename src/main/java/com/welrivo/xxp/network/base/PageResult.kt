package com.welrivo.xxp.network.base

/**
 * 分页结构。
 */
data class PageResult<T>(
    val total: Long = 0,
    val pageNum: Int = 1,
    val pageSize: Int = 20,
    val list: List<T> = emptyList()
)
