/*
 * Holds the state for a school page as StateFlows: the school's detail, its carousel slides, the
 * selected image, a countdown and loading and error flags. loadSchoolDetail fetches the detail and
 * reports failure as a message in error. loadSwiperData shows cached slides at once, fetches fresh
 * slides on the IO dispatcher, and meanwhile runs a countdown the first time each school code is
 * loaded. The loading flag is cleared only after both steps end. selectImage and
 * resetSelectedImage share _selectedImage with the loaders, and a network result picks an image
 * only when none is set.
 */
package com.welrivo.xxp.viewmodel.explorer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.schoolDetial.SchoolDetailResponse
import com.welrivo.xxp.network.schoolDetial.SchoolSwiperResponse
import com.welrivo.xxp.utils.SwiperCache
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class SchoolViewModel @Inject constructor(
    private val apiService: ApiService,
    private val swiperCache: SwiperCache
) : ViewModel() {

    // 记录每个学校的倒计时是否已完成
    private val _countdownCompleted = mutableMapOf<String, Boolean>()
    val countdownCompleted: Map<String, Boolean>
        get() = _countdownCompleted

    // 学校详情数据
    private val _schoolDetail = MutableStateFlow<SchoolDetailResponse?>(null)
    val schoolDetail: StateFlow<SchoolDetailResponse?> = _schoolDetail.asStateFlow()
    
    // 轮播图数据列表
    private val _swiperData = MutableStateFlow<List<SchoolSwiperResponse>?>(null)
    val swiperData: StateFlow<List<SchoolSwiperResponse>?> = _swiperData.asStateFlow()
    
    // 当前选中的图片URL
    private val _selectedImage = MutableStateFlow<String?>(null)
    val selectedImage: StateFlow<String?> = _selectedImage.asStateFlow()
    
    // 轮播图加载状态
    private val _isLoadingSwiper = MutableStateFlow<Boolean>(false)
    val isLoadingSwiper: StateFlow<Boolean> = _isLoadingSwiper.asStateFlow()
    
    // 倒计时状态
    private val _countdown = MutableStateFlow(5)
    val countdown: StateFlow<Int> = _countdown.asStateFlow()
    
    private val _showCountdown = MutableStateFlow(true)
    val showCountdown: StateFlow<Boolean> = _showCountdown.asStateFlow()
    
    // 加载状态
    private val _isLoadingDetail = MutableStateFlow<Boolean>(false)
    val isLoadingDetail: StateFlow<Boolean> = _isLoadingDetail.asStateFlow()
    
    // 错误信息
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private var swiperJob: Job? = null

    // 获取学校详情
    fun loadSchoolDetail(schoolCode: String) {
        viewModelScope.launch {
            _isLoadingDetail.value = true
            // Clears the previous request's error so a retry does not keep showing it.
            _error.value = null
            
            try {
                // 获取学校详情
                val detailResponse = apiService.getSchoolDetail(schoolCode).unwrap()
                _schoolDetail.value = detailResponse
                Timber.d("loadSchoolDetail success schoolCode=%s", schoolCode)
                
            } catch (e: BizException) {
                // Falls back to a fixed text when the business error has no message.
                _error.value = e.message ?: "加载学校详情失败"
                Timber.w("loadSchoolDetail biz fail code=%d msg=%s trace=%s schoolCode=%s", e.code, e.message, e.traceId, schoolCode)
            } catch (e: Exception) {
                _error.value = "网络错误：请稍后重试"
                Timber.e(e, "loadSchoolDetail exception schoolCode=%s", schoolCode)
            } finally {
                // Runs on success and on failure, so the spinner never stays on.
                _isLoadingDetail.value = false
            }
        }
    }

    // 获取轮播图数据：先用缓存，同时请求网络并显示倒计时
    fun loadSwiperData(schoolCode: String) {
        // A school opened before this one stops loading, so its late slides never replace these.
        swiperJob?.cancel()
        swiperJob = viewModelScope.launch {
            _isLoadingSwiper.value = true

            val cached = swiperCache.getCachedSwiperData(schoolCode)
            // A null cache and an empty cache are handled alike, so after this step swiperData is
            // never null.
            if (!cached.isNullOrEmpty()) {
                _swiperData.value = cached
                _selectedImage.value = cached.firstOrNull()?.img
            } else {
                _swiperData.value = emptyList()
            }

            // Runs at the same time as the countdown below. Its errors are caught inside, so await
            // does not rethrow them.
            val networkJob = async(Dispatchers.IO) {
                try {
                    val swiperList = apiService.getSchoolSwiper(schoolCode).unwrap()
                    // An empty reply keeps the cached slides and leaves the cache unchanged.
                    if (swiperList.isNotEmpty()) {
                        _swiperData.value = swiperList
                        // Keeps an image already picked from the cache or by the user.
                        if (_selectedImage.value.isNullOrEmpty()) {
                            _selectedImage.value = swiperList.firstOrNull()?.img
                        }
                        swiperCache.cacheSwiperData(schoolCode, swiperList)
                        Timber.d("loadSwiperData network ok schoolCode=%s size=%d", schoolCode, swiperList.size)
                    } else {
                        Timber.d("loadSwiperData network empty schoolCode=%s", schoolCode)
                    }
                } catch (e: BizException) {
                    Timber.w("loadSwiperData biz fail code=%d msg=%s trace=%s schoolCode=%s", e.code, e.message, e.traceId, schoolCode)
                } catch (e: Exception) {
                    Timber.e(e, "loadSwiperData exception schoolCode=%s", schoolCode)
                }
            }

            // For example, the first load of a school shows 3, 2, 1 over about three seconds.
            // Later loads of the same code skip the countdown.
            if (_countdownCompleted[schoolCode] == true) {
                _showCountdown.value = false
            } else {
                _showCountdown.value = true
                _countdown.value = 3
                // Each pass waits one second before decrementing: 3→2→1→0, then the loop ends.
                while (_countdown.value > 0) {
                    delay(1000)
                    _countdown.value -= 1
                }
                _showCountdown.value = false
                _countdownCompleted[schoolCode] = true
            }

            // Waits for the fetch even after the countdown ends, and for the countdown even if the
            // fetch returns sooner.
            networkJob.await()
            _isLoadingSwiper.value = false
        }
    }
    
    // 选择图片
    fun selectImage(imageUrl: String) {
        // A later network result does not replace this choice, because it fills in an image only
        // when none is set.
        _selectedImage.value = imageUrl
    }
    
    // 重置选中图片
    fun resetSelectedImage() {
        // With the selection null, the next network result selects its first slide.
        _selectedImage.value = null
    }
}
