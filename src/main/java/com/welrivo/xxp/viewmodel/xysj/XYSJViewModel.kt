/*
 * Holds the screen state for school panorama images: a list of groups, each with a school code and
 * its images, a flat image list for one school, the markers of one image, and one error state.
 * getVrImages fills the groups from a JSON copy in SharedPreferences that is kept for 30 minutes,
 * or else from the network. loadSchoolVrImagesByCode reuses groups already in memory, or fetches
 * them and writes the same cache, then picks one school's images. Both methods write the shared
 * error state. getMarkers cancels its previous request so only the newest one updates the markers,
 * and clickMarker only logs its result.
 */
package com.welrivo.xxp.viewmodel.xysj

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.NetworkStatus
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.yxk.SchoolVrGroup
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.network.yxk.VrMarker
import com.welrivo.xxp.network.yxk.req.ClickMarkerReq
import com.welrivo.xxp.network.yxk.req.GetMarkersReq
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * XYSJ ViewModel：
 * - 管理学校全景图相关的 UI 状态与数据加载（分组缓存、按学校获取）。
 * - 提供标记查询与点击上报能力。
 */
@HiltViewModel
class XYSJViewModel @Inject constructor(
    private val apiService: ApiService,
    application: Application
) : AndroidViewModel(application) {

    companion object {
        // 缓存键名
        private const val CACHE_KEY = "vr_images_cache" // 缓存数据
        /**
         * Stores the epoch milliseconds of the last network write; it is compared against
         * CACHE_DURATION, which is 1,800,000 ms.
         */
        private const val TIMESTAMP_KEY = "vr_images_cache_time" // 缓存时间戳
        // 缓存有效期 30 分钟
        private const val CACHE_DURATION = 30 * 60 * 1000L
    }

    /**
     * getVrImages and loadSchoolVrImagesByCode both write the cache entries to this preferences
     * file.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    // 全景图分组（父：学校编码，子：全景图）
    private val _vrImagesState = MutableStateFlow<List<SchoolVrGroup>>(emptyList())
    val vrImagesState: StateFlow<List<SchoolVrGroup>> = _vrImagesState

    // 全景图加载的错误态
    private val _errorState = MutableStateFlow<NetworkStatus?>(null)
    val errorState: StateFlow<NetworkStatus?> = _errorState

    // 标记列表
    private val _markersState = MutableStateFlow<List<VrMarker>>(emptyList())
    val markersState: StateFlow<List<VrMarker>> = _markersState

    // 当前学校对应的扁平详情（由学校编码获取）
    private val _schoolVrImages = MutableStateFlow<List<VrImage>>(emptyList())
    val schoolVrImages: StateFlow<List<VrImage>> = _schoolVrImages

    /**
     * Keeps the latest marker request so that the next getMarkers call can cancel it.
     */
    private var markersJob: Job? = null

    /**
     * 拉取全量分组列表，优先使用缓存（forceRefresh=false）。
     */
    fun getVrImages(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // A missing timestamp defaults to 0, so now minus 0 is far past 30 minutes and any
            // cached JSON counts as stale.
            val savedTime = prefs.getLong(TIMESTAMP_KEY, 0L)
            val cacheJson = prefs.getString(CACHE_KEY, null)

            // For example, a gap of 1,799,999 ms uses the cache, while a gap of exactly 1,800,000
            // ms fails the strict less-than check and goes to the network.
            if (!forceRefresh && !cacheJson.isNullOrEmpty() && (now - savedTime) < CACHE_DURATION) {
                try {
                    // The anonymous TypeToken subclass keeps the List element type, so Gson builds
                    // SchoolVrGroup objects instead of generic maps.
                    val type = object : TypeToken<List<SchoolVrGroup>>() {}.type
                    val cached: List<SchoolVrGroup> = gson.fromJson(cacheJson, type)
                    _vrImagesState.value = cached
                    _errorState.value = null
                    // This ends only this coroutine, which skips the network fetch below.
                    return@launch
                } catch (e: Exception) {
                    // On a parse failure the code falls through to the network; the bad JSON is
                    // replaced only if that fetch succeeds.
                    Timber.w(e, "VR cache parse failed, fallback to network")
                }
            }

            try {
                // BizException is caught on its own so that its server message reaches the error
                // state; any other exception shows a fixed network message.
                val groups = apiService.getAllVrImages().unwrap()
                _vrImagesState.value = groups
                _errorState.value = null
                // The timestamp is the now taken before the request, so the 30 minutes count from
                // when the fetch started; apply() writes in the background.
                prefs.edit()
                    .putString(CACHE_KEY, gson.toJson(groups))
                    .putLong(TIMESTAMP_KEY, now)
                    .apply()
                Timber.d("getVrImages success groups=%d", groups.size)
            } catch (e: BizException) {
                _errorState.value = NetworkStatus.Unknown(e.message ?: "加载全景图失败")
                Timber.w("getVrImages biz fail code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _errorState.value = NetworkStatus.Unknown("网络错误：请稍后重试")
                Timber.e(e, "getVrImages exception")
            }
        }
    }

    /**
     * 拉取指定全景图的标记列表。
     */
    fun getMarkers(vrImgId: Int) {
        // 取消之前的请求
        markersJob?.cancel()
        // The old job is cancelled before this launch, so a slow earlier response cannot overwrite
        // the markers of a newer image.
        markersJob = viewModelScope.launch {
            try {
                val list = apiService.getMarkers(GetMarkersReq(vrImgId)).unwrap()
                _markersState.value = list
                Timber.d("getMarkers success vrImgId=%d count=%d", vrImgId, list.size)
            } catch (e: CancellationException) {
                // 协程取消是正常行为，不需要记录为错误
                Timber.d("getMarkers cancelled vrImgId=%d", vrImgId)
                // Rethrowing keeps the cancellation going and stops the later catch blocks from
                // clearing a list that a newer request may already have set.
                throw e // 重新抛出取消异常
            } catch (e: BizException) {
                // 业务异常时清空标记列表
                _markersState.value = emptyList()
                Timber.w("getMarkers biz fail vrImgId=%d code=%d msg=%s trace=%s", vrImgId, e.code, e.message, e.traceId)
            } catch (e: Exception) {
                // 其他异常时清空标记列表
                _markersState.value = emptyList()
                Timber.e(e, "getMarkers exception vrImgId=%d", vrImgId)
            }
        }
    }

    /**
     * 点击标记上报（不影响全局错误态，仅记录日志）。
     */
    fun clickMarker(markerId: Int) {
        // These jobs are not tracked, so each click sends its own report, even when clicks repeat
        // quickly.
        viewModelScope.launch {
            try {
                // Only the response status is checked here; no body is read.
                apiService.clickMarker(ClickMarkerReq(markerId)).ensureOk()
                Timber.d("clickMarker success id=%d", markerId)
            } catch (e: BizException) {
                // 点击失败不影响全局错误态，仅记录
                Timber.w("clickMarker biz fail id=%d code=%d msg=%s trace=%s", markerId, e.code, e.message, e.traceId)
            } catch (e: Exception) {
                Timber.e(e, "clickMarker exception id=%d", markerId)
            }
        }
    }

    /**
     * 根据“学校编码”载入该学校下的全景图扁平列表。
     */
    fun loadSchoolVrImagesByCode(schoolCode: String) {
        viewModelScope.launch {
            try {
                // Only the in-memory groups are checked here; when they are empty, the code always
                // goes to the network and ignores the cached JSON.
                var groups = _vrImagesState.value
                // 确保有分组数据
                if (groups.isEmpty()) {
                    groups = apiService.getAllVrImages().unwrap()
                    _vrImagesState.value = groups
                    // 同步缓存
                    val now = System.currentTimeMillis()
                    prefs.edit()
                        .putString(CACHE_KEY, gson.toJson(groups))
                        .putLong(TIMESTAMP_KEY, now)
                        .apply()
                }
                // 以学校编码为 key 取子列表
                val images = groups.firstOrNull { it.schoolCode == schoolCode }?.vrImages ?: emptyList()
                _schoolVrImages.value = images
                // A successful load with no images still sets an error, and this overwrites
                // whatever error getVrImages last set.
                _errorState.value = if (images.isEmpty()) NetworkStatus.Unknown("未找到该学校的全景图") else null
            } catch (e: BizException) {
                _errorState.value = NetworkStatus.Unknown(e.message ?: "加载全景图失败")
                Timber.w("loadSchoolVrImagesByCode biz fail code=%d msg=%s trace=%s schoolCode=%s", e.code, e.message, e.traceId, schoolCode)
            } catch (e: Exception) {
                _errorState.value = NetworkStatus.Unknown("网络错误：请稍后重试")
                Timber.e(e, "loadSchoolVrImagesByCode exception schoolCode=%s", schoolCode)
            }
        }
    }
}
