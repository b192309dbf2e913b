/*
 * Holds one news record read through Gson; only newsFrom, newsNote and newsURL are declared
 * nullable, while newsId and the remaining strings are non-null.
 */
package com.welrivo.xxp.network.home

import com.google.gson.annotations.SerializedName

data class NewsItem(
    val newsId: Int,
    val newsTitle: String,
    val newsFrom: String?,
    val newsTime: String,
    val newsTag: String,
    val newsView: String,
    val newsType: String,
    val newsAuto: String,
    val newsNote: String?,
    @SerializedName("newsUrl") val newsURL: String? // 注意：JSON 字段名为 newsUrl，映射到 newsURL

)
