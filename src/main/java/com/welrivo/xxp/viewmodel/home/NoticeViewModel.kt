/*
 * Exposes the latest notice as a nullable state flow and also warms a school-list cache in
 * SharedPreferences. Creating the view model starts both jobs as coroutines in viewModelScope. The
 * notice fetch writes the flow and sets it to null after any business or other failure, while
 * cancellation is rethrown. The school preload reads a stored timestamp and calls the network only
 * when at least ten minutes have passed. The network step then stores the serialized list together
 * with a new timestamp.
 */
package com.welrivo.xxp.viewmodel.home

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.update.Notice
import com.welrivo.xxp.network.yxk.SchoolListResponse
import com.welrivo.xxp.network.yxk.req.GetSchoolsReq
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class NoticeViewModel @Inject constructor(
    private val apiService: ApiService,
    private val app: Application
) : ViewModel() {
    /**
     * Null until a fetch succeeds and reset to null after a failed one, so observers read null as
     * no notice to show.
     */
    private val _latestNotice = MutableStateFlow<Notice?>(null)
    val latestNotice: StateFlow<Notice?> = _latestNotice

    init {
        fetchLatestNotice()
        preloadSchoolsData()
    }

    fun fetchLatestNotice() {
        viewModelScope.launch {
            try {
                val notice = apiService.getLatestNotice().unwrap()
                _latestNotice.value = notice
                Timber.d("获取最新公告成功: id=%s title=%s", notice.id, notice.title)
            } catch (e: BizException) {
                _latestNotice.value = null
                Timber.w(
                    "获取最新公告业务失败 code=%d msg=%s trace=%s",
                    e.code,
                    e.message,
                    e.traceId
                )
            } catch (e: CancellationException) {
                // Cancellation is caught before the generic Exception branch and rethrown, so that
                // branch cannot swallow it and the scope can finish tearing down.
                throw e
            } catch (e: Exception) {
                _latestNotice.value = null
                Timber.e(e, "获取最新公告异常")
            }
        }
    }

    // 预加载学校数据并缓存
    private fun preloadSchoolsData() {
        Log.d(
            "NoticeViewModel",
            "调用preloadSchoolsData 预加载院校数据并缓存"
        )
        viewModelScope.launch {
            val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
            val currentTime = System.currentTimeMillis()
            // The default of 0 makes the first run, when nothing has been stored yet, count as
            // expired.
            val lastFetchedTime = sharedPreferences.getLong("lastFetchedTime", 0)
            // The limit is 10 * 60 * 1000 = 600000 ms. If the list was stored at T, a check at
            // T+599999 takes the cache path and one at T+600000 reloads.
            val cacheExpired = currentTime - lastFetchedTime >= 10 * 60 * 1_000L // 10分钟

            if (!cacheExpired) {
                // 缓存数据未过期，尝试从缓存加载
                val cachedSchoolsData = sharedPreferences.getString("schoolsData", null)
                if (!cachedSchoolsData.isNullOrEmpty()) {
                    val schoolsList =
                        Gson().fromJson(cachedSchoolsData, Array<SchoolListResponse>::class.java).toList()
                    Log.d("NoticeViewModel", "从缓存加载院校数据")
                }
            } else {
                // 缓存数据过期，从网络加载
                loadSchoolsFromNetwork(sharedPreferences)
            }
        }
    }

    private suspend fun loadSchoolsFromNetwork(sharedPreferences: SharedPreferences) {
        Timber.d("调用 loadSchoolsFromNetwork：从网络加载院校并更新缓存")
        try {
            val req = GetSchoolsReq()
            val resp = apiService.getSchools(req)
            val list = resp.unwrap()
            // The list and its timestamp are written in one edit, so a stored timestamp comes with
            // the list fetched at that time. apply() commits to memory at once and writes to disk
            // asynchronously.
            sharedPreferences.edit()
                .putString("schoolsData", Gson().toJson(list))
                .putLong("lastFetchedTime", System.currentTimeMillis())
                .apply()
            Timber.d("从网络加载院校数据并缓存：count=%d", list.size)
        } catch (e: BizException) {
            Timber.w(
                "loadSchoolsFromNetwork biz fail code=%d msg=%s trace=%s",
                e.code,
                e.message,
                e.traceId
            )
        } catch (e: Exception) {
            Timber.e(e, "loadSchoolsFromNetwork exception")
        }
    }
}
