/*
 * Caches swiper lists per school code and one school list as Gson JSON in private preferences,
 * with a write time stored beside each entry. Hilt provides one shared instance built on the
 * application context. Readers return data only while it is under 24 hours old and return null
 * otherwise. Stale entries are not deleted; they are ignored until a new cache call overwrites
 * them.
 */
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
 * Two separate preference files. Swiper data is keyed by school code, and the school list is
 * stored under one fixed key.
 */
@Singleton
class  SwiperCache @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val swiperPrefs: SharedPreferences = context.getSharedPreferences("swiper_cache", Context.MODE_PRIVATE)
    private val schoolListPrefs: SharedPreferences = context.getSharedPreferences("school_list_cache", Context.MODE_PRIVATE)

    fun cacheSwiperData(schoolCode: String, swiperData: List<SchoolSwiperResponse>) {
        val gson = Gson()
        // The whole list becomes one JSON string and replaces any earlier entry for the same code.
        val json = gson.toJson(swiperData)
        swiperPrefs.edit().apply {
            putString(schoolCode, json)
            // The timestamp key is built from the code. For school "A", the entries are "A" and
            // "A_timestamp".
            putLong("${schoolCode}_timestamp", System.currentTimeMillis())
            apply()
        }
    }

    fun getCachedSwiperData(schoolCode: String): List<SchoolSwiperResponse>? {
        val gson = Gson()
        val json = swiperPrefs.getString(schoolCode, null)
        val timestamp = swiperPrefs.getLong("${schoolCode}_timestamp", 0)
        val cacheDuration = 24 * 60 * 60 * 1000 // 24小时的毫秒数，可以根据需要调整

        // With 24 h = 86,400,000 ms, data saved 23 h ago is returned and data saved 25 h ago gives
        // null; a missing timestamp reads as 0 and counts as expired.
        return if (json != null && System.currentTimeMillis() - timestamp < cacheDuration) {
            // TypeToken keeps the generic element type, so Gson builds SchoolSwiperResponse
            // objects rather than untyped maps.
            val type = object : TypeToken<List<SchoolSwiperResponse>>() {}.type
            gson.fromJson(json, type)
        } else {
            null
        }
    }

    fun cacheSchoolList(schoolList: List<SchoolListResponse>) {
        val gson = Gson()
        val json = gson.toJson(schoolList)
        schoolListPrefs.edit().apply {
            putString("school_list", json)
            putLong("school_list_timestamp", System.currentTimeMillis())
            apply()
        }
    }

    fun getCachedSchoolList(): List<SchoolListResponse>? {
        val gson = Gson()
        val json = schoolListPrefs.getString("school_list", null)
        val timestamp = schoolListPrefs.getLong("school_list_timestamp", 0)
        val cacheDuration = 24 * 60 * 60 * 1000 // 24小时的毫秒数，可以根据需要调整

        // The same 24-hour rule applies here, to the single school_list key and its timestamp.
        return if (json != null && System.currentTimeMillis() - timestamp < cacheDuration) {
            val type = object : TypeToken<List<SchoolListResponse>>() {}.type
            gson.fromJson(json, type)
        } else {
            null
        }
    }
}
