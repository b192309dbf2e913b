package com.welrivo.xxp.utils

import android.content.Context
import android.content.SharedPreferences
import com.welrivo.xxp.network.schoolDetial.SchoolSwiperResponse
import com.welrivo.xxp.network.yxk.SchoolListResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Two separate preference files. Swiper data is keyed by school name, and the school list is
 * stored under one fixed key.
 */
@Singleton
class  SwiperCache @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val SwiperData: SharedPreferences = context.getSharedPreferences("swiper_cache", Context.MODE_PRIVATE)
    private val SchoolList: SharedPreferences = context.getSharedPreferences("school_list_cache", Context.MODE_PRIVATE)

    fun cacheSwiperData(schoolName: String, swiperData: List<SchoolSwiperResponse>) {
        val gson = Gson()
        val json = gson.toJson(swiperData)
        SwiperData.edit().apply {
            putString(schoolName, json)
            // The timestamp key is built from the name. For school "A", the entries are "A" and
            // "A_timestamp".
            putLong("${schoolName}_timestamp", System.currentTimeMillis())
            apply()
        }
    }

    fun getCachedSwiperData(schoolName: String): List<SchoolSwiperResponse>? {
        val gson = Gson()
        val json = SwiperData.getString(schoolName, null)
        val timestamp = SwiperData.getLong("${schoolName}_timestamp", 0)
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in Int.
        val cacheDuration = 24 * 60 * 60 * 1000 // 24小时的毫秒数，可以根据需要调整

        // A missing timestamp reads as 0, so it counts as expired. Expired data is returned as
        // null but stays in storage until overwritten.
        return if (json != null && System.currentTimeMillis() - timestamp < cacheDuration) {
            val type = object : TypeToken<List<SchoolSwiperResponse>>() {}.type
            gson.fromJson(json, type)
        } else {
            null
        }
    }

    fun cacheSchoolList(schoolList: List<SchoolListResponse>) {
        val gson = Gson()
        val json = gson.toJson(schoolList)
        SchoolList.edit().apply {
            putString("school_list", json)
            putLong("school_list_timestamp", System.currentTimeMillis())
            apply()
        }
    }

    fun getCachedSchoolList(): List<SchoolListResponse>? {
        val gson = Gson()
        val json = SchoolList.getString("school_list", null)
        val timestamp = SchoolList.getLong("school_list_timestamp", 0)
        val cacheDuration = 24 * 60 * 60 * 1000 // 24小时的毫秒数，可以根据需要调整

        // Same rule as the swiper cache: 24-hour lifetime, and a missing timestamp means expired.
        return if (json != null && System.currentTimeMillis() - timestamp < cacheDuration) {
            val type = object : TypeToken<List<SchoolListResponse>>() {}.type
            gson.fromJson(json, type)
        } else {
            null
        }
    }
}
