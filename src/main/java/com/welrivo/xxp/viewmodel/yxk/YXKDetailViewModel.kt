/*
 * Loads the data a school detail screen shows and exposes each part as a StateFlow for the UI.
 * loadData runs one coroutine that reads the SharedPreferences caches, then fills swiper images,
 * detail, enrollment plans, VR images, score categories and score batches in turn. Each comes from
 * a cache entry under 30 minutes old or else from ApiService, and network results are saved back.
 * Departments, the school list and contacts run in coroutines of their own, so they can finish
 * after isLoading turns false. Score lines and per-year plan details load only through their
 * public fetch methods, and all caches live in the "MyAppPrefs" file.
 */
package com.welrivo.xxp.viewmodel.yxk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.fsx.ScoreAdmissionScore
import com.welrivo.xxp.network.fsx.ScoreBatch
import com.welrivo.xxp.network.fsx.ScoreCategory
import com.welrivo.xxp.network.fsx.req.SchoolCodeReq
import com.welrivo.xxp.network.schoolDetial.CategoryScore
import com.welrivo.xxp.network.schoolDetial.SchoolDetailResponse
import com.welrivo.xxp.network.schoolDetial.SchoolQQ
import com.welrivo.xxp.network.schoolDetial.SchoolSwiperResponse
import com.welrivo.xxp.network.schoolDetial.SchoolVideoResponse
import com.welrivo.xxp.network.schoolDetial.SchoolWechat
import com.welrivo.xxp.network.schoolDetial.YearlyBatchScores
import com.welrivo.xxp.network.yxk.Department
import com.welrivo.xxp.network.yxk.SchoolListResponse
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.network.yxk.YearlyScoreVO
import com.welrivo.xxp.network.yxk.req.GetDepartmentsWithMajorsReq
import com.welrivo.xxp.network.yxk.req.GetSchoolContactsReq
import com.welrivo.xxp.network.yxk.req.GetSchoolsReq
import com.welrivo.xxp.network.yxk.req.GetVrImagesReq
import com.welrivo.xxp.network.zsjh.EnrollmentPlan
import com.welrivo.xxp.network.zsjh.EnrollmentPlanFile
import com.welrivo.xxp.network.zyk.req.GetEnrollmentPlansDetailReq
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

/**
 * 学校详情页 ViewModel
 *
 * 功能模块：
 * - 学校轮播图（从缓存或网络加载）
 * - 学校详情（从缓存或网络加载）
 * - 科系专业
 * - 分数线（科类信息、批次信息、全部分数线）
 * - 招生计划（从缓存或网络加载）
 * - VR图片（从缓存或网络加载）
 * - 学校视频
 * - 院校列表
 * - 联系方式（QQ / 微信）
 *
 * 加载策略：
 * 1. 检查缓存是否有效（30分钟）
 * 2. 如果缓存有效，从缓存加载
 * 3. 如果缓存无效，从网络加载并更新缓存
 * 4. 加载结束后关闭loading状态
 */
@HiltViewModel
class YXKDetailViewModel @Inject constructor(
    private val apiService: ApiService,
    private val app: Application
) : ViewModel() {

    // ==================== 日志标签 ====================
    private val TAG = "YXKDetailViewModel"

    // ==================== 加载状态管理 ====================
    private val _isLoading = MutableStateFlow(false)
    /**
     * True from the start of loadData's coroutine until its finally block; it does not wait for
     * the coroutines that loadData launches for departments, the school list and contacts.
     */
    val isLoading: StateFlow<Boolean> get() = _isLoading
    /**
     * Separate flag set only by fetchEnrollmentPlanDetails, so opening plan details does not
     * toggle the page-wide isLoading.
     */
    private val _isEnrollmentPlanLoading = MutableStateFlow(false)
    val isEnrollmentPlanLoading: StateFlow<Boolean> get() = _isEnrollmentPlanLoading

    // ==================== 学校轮播图 ====================
    private val _imageUrls = MutableStateFlow<List<String>>(emptyList())
    /**
     * Swiper image URLs with null and empty entries removed; set to an empty list when the network
     * request fails.
     */
    val imageUrls: StateFlow<List<String>> get() = _imageUrls

    // ==================== 学校详情 ====================
    private val _schoolDetail = MutableStateFlow<SchoolDetailResponse?>(null)
    /**
     * Stays null until loadData gets a detail from cache or network; a failed detail request
     * leaves it unchanged and ends loadData early.
     */
    val schoolDetail: StateFlow<SchoolDetailResponse?> get() = _schoolDetail

    // ==================== 专业学院专业信息 ====================
    private val _departments = MutableStateFlow<List<Department>>(emptyList())
    /**
     * Replaced by each loadDepartmentsWithMajors result, or emptied when that request fails.
     */
    val departments: StateFlow<List<Department>> get() = _departments

    // ==================== 招生计划 ====================
    private val _allEnrollmentPlans = MutableStateFlow<List<EnrollmentPlan>>(emptyList())
    /**
     * Holds the plan list for every school as returned or cached, not just the current one;
     * filterEnrollmentPlans derives the visible list from it.
     */
    private val _filteredEnrollmentPlans = MutableStateFlow<List<EnrollmentPlan>>(emptyList())
    /**
     * Only plans whose schoolCode matches the loaded school, merged by mergePlans into one entry
     * per school code, school name and year.
     */
    val filteredEnrollmentPlans: StateFlow<List<EnrollmentPlan>> get() = _filteredEnrollmentPlans
    /**
     * Plan detail files keyed by makePlanKey; held only in memory, so a key that is present is not
     * fetched again while this ViewModel lives.
     */
    private val _detailedPlans = MutableStateFlow<Map<String, List<EnrollmentPlanFile>>>(emptyMap())
    val detailedPlans: StateFlow<Map<String, List<EnrollmentPlanFile>>> = _detailedPlans

    // ==================== 错误信息流 ====================
    private val _error = MutableStateFlow<String?>(null)
    /**
     * Written only by loadSchoolsFromNetwork and fetchEnrollmentPlanDetails in this class; the
     * other loaders log failures and reset their own flow instead.
     */
    val error: StateFlow<String?> = _error

    // ==================== VR图片 ====================
    private val _vrImages = MutableStateFlow<List<VrImage>>(emptyList())
    val vrImages: StateFlow<List<VrImage>> get() = _vrImages

    // ==================== 院校列表 ====================
    private val _schools = MutableStateFlow<List<SchoolListResponse>>(emptyList())
    /**
     * Full school list, served from one cache entry shared by all school codes rather than one per
     * school.
     */
    val schools: StateFlow<List<SchoolListResponse>> get() = _schools

    // ==================== 分数线数据 ====================
    private val _displayScores = MutableStateFlow<List<YearlyBatchScores>>(emptyList())
    val displayScores: StateFlow<List<YearlyBatchScores>> get() = _displayScores

    // 记录当前已加载详情数据的学校代码
    private var currentLoadedSchoolCode: String? = null

    // ==================== 学校视频 ====================
    private val _schoolVideo = MutableStateFlow<SchoolVideoResponse?>(null)
    /**
     * Null until a video has loaded, and again whenever the latest request failed.
     */
    val schoolVideo: StateFlow<SchoolVideoResponse?> get() = _schoolVideo

    // ==================== 阶段化数据流控制 ====================
    enum class LoadingStage {
        /**
         * loadData sets stages in this order: Swiper, SchoolDetail, Departments, EnrollmentPlans,
         * VRImages, ScoreCategories, ScoreBatches, SchoolVideo, Schools, then None in its finally
         * block.
         */
        None,           // 无加载
        Swiper,         // 正在加载轮播图
        SchoolDetail,   // 正在加载学校详情
        Departments,    // 正在加载科系专业
        EnrollmentPlans,// 正在加载招生计划
        VRImages,       // 正在加载VR图片
        Scores,         // 正在加载分数线
        ScoreCategories,// 正在加载分数线科类
        ScoreBatches,   // 正在加载分数线批次
        SchoolVideo,    // 正在加载学校视频
        Schools         // 正在加载院校列表
    }

    // ==================== 当前加载阶段 ====================
    private val _loadingStage = MutableStateFlow(LoadingStage.None)
    /**
     * Lets the UI show which step loadData is on; it returns to None in loadData's finally block
     * even when a step threw.
     */
    val loadingStage: StateFlow<LoadingStage> = _loadingStage
    private val _scoreLineData = MutableStateFlow<List<YearlyScoreVO>>(emptyList())
    /**
     * Filled only by fetchAllScoreLines, not by loadData.
     */
    val scoreLineData: StateFlow<List<YearlyScoreVO>> get() = _scoreLineData

    private val _scoreCategories = MutableStateFlow<List<ScoreCategory>>(emptyList())
    /**
     * Lookup tables from cache or network; getBatchName resolves batch IDs against _scoreBatches,
     * so names are found only once the batches are loaded.
     */
    val scoreCategories: StateFlow<List<ScoreCategory>> get() = _scoreCategories
    private val _scoreBatches = MutableStateFlow<List<ScoreBatch>>(emptyList())
    val scoreBatches: StateFlow<List<ScoreBatch>> get() = _scoreBatches
    /**
     * Shared instance used when reading the school list cache; the other cache helpers build a new
     * Gson on each call.
     */
    private val gson = Gson()
    private val _qqList = MutableStateFlow<List<SchoolQQ>>(emptyList())
    /**
     * QQ and WeChat lists are assigned one after the other once both requests in
     * fetchSchoolContacts have finished.
     */
    val qqList: StateFlow<List<SchoolQQ>> get() = _qqList
    private val _wechatList = MutableStateFlow<List<SchoolWechat>>(emptyList())
    val wechatList: StateFlow<List<SchoolWechat>> get() = _wechatList

    // ==================== 规范化入口方法 ====================
    /**
     * 阶段化数据加载：统一加载所有学校详情相关数据
     *
     * 加载顺序：
     * 1. 读取轮播图、学校详情、招生计划、VR图片缓存
     * 2. 轮播图
     * 3. 学校详情，随后触发科系专业加载
     * 4. 招生计划
     * 5. VR图片
     * 6. 分数线分类和批次
     * 7. 学校视频
     * 8. 院校列表和联系方式
     *
     * @param schoolCode 学校代码
     */
    fun loadData(schoolCode: String) {
        // 检查是否已经加载过该学校的数据
        if (schoolCode == currentLoadedSchoolCode) {
            // The code is recorded before any request runs, so a second call with the same code
            // returns here even while the first load is still running or after it ended in an
            // error; a different code starts a full reload.
            Log.d(TAG, "跳过重复加载: $schoolCode")
            return
        }

        // Runs every stage one after another in a single coroutine; a stage waits for the one
        // before it unless that stage launches its own coroutine.
        viewModelScope.launch {
            try {
                // Set first so the UI shows loading while the cache reads run as well.
                _isLoading.value = true
                // 更新当前加载的学校代码
                currentLoadedSchoolCode = schoolCode

                // ========== 阶段1: 读取缓存 ==========
                val cachedSwipers = loadSchoolSwiperFromCache(schoolCode)
                // All four cache reads happen before any state changes; a malformed JSON entry in
                // any of them throws straight to the outer catch and skips every stage.
                val cachedDetail = loadSchoolDetailFromCache(schoolCode)
                val cachedPlans = loadEnrollmentPlansFromCache()
                val cachedVrImages = loadVrImagesFromCache(schoolCode)

                // ========== 轮播图 ==========
                _loadingStage.value = LoadingStage.Swiper
                if (cachedSwipers != null) {
                    // Example: cached img values "a.jpg", null and "" give ["a.jpg"].
                    _imageUrls.value = cachedSwipers.mapNotNull { it.img?.takeIf { url -> url.isNotEmpty() } }
                    Timber.d("从缓存加载 SchoolSwiper")
                } else {
                    try {
                        val swipers = apiService.getSchoolSwiper(schoolCode).unwrap()
                        _imageUrls.value = swipers.mapNotNull { it.img?.takeIf { img -> img.isNotEmpty() } }
                        // The raw list, empty URLs included, is cached, so the cache path and the
                        // network path apply the same filter on the next read.
                        saveSchoolSwiperToCache(schoolCode, swipers)
                        Timber.d("从网络加载 SchoolSwiper 并缓存 size=%d", swipers.size)
                    } catch (e: BizException) {
                        // Failures clear the images but do not stop loadData; the later stages
                        // still run.
                        _imageUrls.value = emptyList()
                        Timber.w("加载 SchoolSwiper 业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                    } catch (e: Exception) {
                        _imageUrls.value = emptyList()
                        Timber.e(e, "加载 SchoolSwiper 异常")
                    }
                }

                // ========== 学校详情和科系专业 ==========
                _loadingStage.value = LoadingStage.SchoolDetail
                // Unlike the other stages, detail has no local catch: a failed request throws to
                // the outer catch, so departments, plans, VR images, scores, video, school list
                // and contacts are all skipped for this call.
                val schoolDetail = cachedDetail ?: run {
                    apiService.getSchoolDetail(schoolCode).unwrap().also {
                        saveSchoolDetailToCache(schoolCode, it)
                        Timber.d("从网络加载 SchoolDetail 并缓存")
                    }
                }
                _schoolDetail.value = schoolDetail
                Log.d(TAG, "加载 SchoolDetail 成功（${if (cachedDetail != null) "缓存" else "网络"}）")

                _loadingStage.value = LoadingStage.Departments
                // schoolId comes from the detail, which is why departments must follow it; the
                // call launches its own coroutine and returns at once, so the Departments stage
                // shows only briefly.
                loadDepartmentsWithMajors(schoolDetail.schoolId)

                // ========== 招生计划 ==========
                _loadingStage.value = LoadingStage.EnrollmentPlans
                // The plan cache is one list for all schools with no school code in its key, so a
                // cache written while viewing one school serves any other school for 30 minutes.
                if (cachedPlans != null) {
                    _allEnrollmentPlans.value = cachedPlans
                    // Must run after _allEnrollmentPlans is assigned, since it reads that flow
                    // rather than taking the list as an argument.
                    filterEnrollmentPlans(schoolCode)
                    Timber.d("从缓存加载 EnrollmentPlans size=%d", cachedPlans.size)
                } else {
                    try {
                        val reply = apiService.getEnrollmentPlans().unwrap()
                        _allEnrollmentPlans.value = reply
                        // Saved before filtering, so the cache keeps every school's plans, not
                        // only the merged ones for this school.
                        saveEnrollmentPlansToCache(reply)
                        filterEnrollmentPlans(schoolCode)
                        Timber.d("从网络加载 EnrollmentPlans 并缓存 size=%d", reply.size)
                    } catch (e: BizException) {
                        // A failure empties the full list and lets loadData continue with VR
                        // images; filterEnrollmentPlans is not called on this path.
                        _allEnrollmentPlans.value = emptyList()
                        Timber.w("加载 EnrollmentPlans 业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                    } catch (e: Exception) {
                        _allEnrollmentPlans.value = emptyList()
                        Timber.e(e, "加载 EnrollmentPlans 异常")
                    }
                }

                // ========== VR图片 ==========
                _loadingStage.value = LoadingStage.VRImages
                // VR images are cached per school code, unlike plans, score tables and the school
                // list.
                if (cachedVrImages != null) {
                    _vrImages.value = cachedVrImages
                    Timber.d("从缓存加载 VR Images size=%d", cachedVrImages.size)
                } else {
                    try {
                        Timber.d("发送请求: schoolCode=%s", schoolCode)
                        val reply = apiService.getVrImages(GetVrImagesReq(schoolCode = schoolCode)).unwrap()
                        _vrImages.value = reply
                        saveVrImagesToCache(schoolCode, reply)
                        Timber.d("从网络加载 VR Images 并缓存 size=%d", reply.size)
                    } catch (e: BizException) {
                        _vrImages.value = emptyList()
                        Timber.w("加载 VR Images 业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                    } catch (e: Exception) {
                        _vrImages.value = emptyList()
                        Timber.e(e, "加载 VR Images 异常")
                    }
                }

                // ========== 分数线分类 ==========
                val cachedScoreCategories = loadScoreCategoriesFromCache()
                // Categories and batches are global, not per school, and their caches are read
                // here instead of with the first four; a corrupt entry is caught inside the helper
                // and comes back as null.
                _loadingStage.value = LoadingStage.ScoreCategories
                if (cachedScoreCategories != null) {
                    _scoreCategories.value = cachedScoreCategories
                    Timber.d("从缓存加载 分数线类型数据 size=%d", cachedScoreCategories.size)
                } else {
                    try {
                        // The network path is taken when the cache is stale, empty or failed to
                        // parse, since the helper returns null in all three cases.
                        val reply = apiService.getScoreCategories().unwrap()
                        _scoreCategories.value = reply
                        saveScoreCategoriesToCache(reply)
                        Timber.i("从网络加载 分数线类型数据并缓存 size=%d", reply.size)
                    } catch (e: BizException) {
                        _scoreCategories.value = emptyList()
                        Timber.w("加载分数线类型业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                    } catch (e: Exception) {
                        _scoreCategories.value = emptyList()
                        Timber.e(e, "加载分数线类型异常")
                    }
                }

                // ========== 分数线批次 ==========
                val cachedScoreBatches = loadScoreBatchesFromCache()
                // Same cache-or-network pattern as categories but with its own timestamp key, so
                // the two can expire at different times.
                _loadingStage.value = LoadingStage.ScoreBatches
                if (cachedScoreBatches != null) {
                    _scoreBatches.value = cachedScoreBatches
                    Timber.d("从缓存加载 分数线批次数据 size=%d", cachedScoreBatches.size)
                } else {
                    try {
                        val reply = apiService.getScoreBatches().unwrap()
                        _scoreBatches.value = reply
                        saveScoreBatchesToCache(reply)
                        Timber.i("从网络加载 分数线批次数据并缓存 size=%d", reply.size)
                    } catch (e: BizException) {
                        _scoreBatches.value = emptyList()
                        Timber.w("加载分数线批次业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                    } catch (e: Exception) {
                        _scoreBatches.value = emptyList()
                        Timber.e(e, "加载分数线批次异常")
                    }
                }

                // ========== 学校视频 ==========
                _loadingStage.value = LoadingStage.SchoolVideo
                // Suspends until the video request ends, so the Schools stage starts only after
                // it.
                loadSchoolVideo(schoolCode)

                // ========== 院校列表和联系方式 ==========
                _loadingStage.value = LoadingStage.Schools
                // loadSchools and fetchSchoolContacts each launch their own coroutine, so the
                // finally block below can run before the list or the contacts arrive.
                loadSchools()
                // Uses the schoolId from the detail, the same ID passed to departments.
                fetchSchoolContacts(schoolDetail.schoolId)

            } catch (e: Exception) {
                // Reached by a failed detail request or by an uncaught cache parse error; nothing
                // is written to _error here.
                Log.e(TAG, "加载数据失败", e)
            } finally {
                // Runs on every exit path, including cancellation, so isLoading and the stage
                // reset whenever this coroutine ends.
                _isLoading.value = false
                _loadingStage.value = LoadingStage.None
            }
        }
    }

    /**
     * 从服务端加载学校视频并写入 [_schoolVideo]，失败时置空。
     *
     * @param schoolCode 学校代码
     */
    private suspend fun loadSchoolVideo(schoolCode: String) {
        // Each call replaces the previous video; any failure sets the flow to null, so a video
        // from an earlier school does not remain.
        try {
            val res = apiService.getSchoolVideo(schoolCode).unwrap()
            _schoolVideo.value = res
            Timber.d("loadSchoolVideo success schoolCode=%s url=%s", schoolCode, res.video)
        } catch (e: BizException) {
            _schoolVideo.value = null
            Timber.w("loadSchoolVideo biz fail code=%d msg=%s trace=%s schoolCode=%s", e.code, e.message, e.traceId, schoolCode)
        } catch (e: Exception) {
            _schoolVideo.value = null
            Timber.e(e, "loadSchoolVideo exception schoolCode=%s", schoolCode)
        }
    }

    /**
     * 根据批次ID获取批次名称
     */
    private fun getBatchName(batchId: Int): String {
        // Linear search through the loaded batches; an unknown ID or an empty batch list both give
        // the fallback name.
        return _scoreBatches.value.find { it.id == batchId }?.batchName ?: "未知批次"
    }

    /**
     * 处理科类分数数据：按科类分组（1=文科,2=理科,99=不限）
     */
    private fun processCategories(data: List<ScoreAdmissionScore>): List<CategoryScore> {
        // 按科类分组统计
        return data.groupBy { it.categoryId }.map { (catId, catData) ->
            val categoryName = when (catId) {
                // Category IDs map to fixed names; any other ID stays visible in the label, e.g. 3
                // becomes 未知类型(3).
                1 -> "文科"
                2 -> "理科"
                99 -> "不限"
                else -> "未知类型($catId)"
            }

            // Each group is non-empty because groupBy only creates keys that have entries, so
            // maxOf and minOf cannot throw here. Example: two 理科 rows with maxScore 620 and 600
            // and minScore 540 and 550 give maxScore 620 and minScore 540; groups are then sorted
            // by that maxScore, highest first.
            CategoryScore(
                categoryName = categoryName,
                maxScore = catData.maxOf { it.maxScore },
                maxRank = catData.maxOfOrNull { it.maxRank },
                minScore = catData.minOf { it.minScore },
                minRank = catData.minOfOrNull { it.minRank }
            )
        }.sortedByDescending { it.maxScore } // 按最高分降序排列
    }

    // 批次排序辅助函数
    private fun batchOrder(batchName: String): Int {
        // Checks run top to bottom and the first contains match wins; e.g. "本科一批A段" gives 1, and a
        // name matching none of them gives 9.
        return when {
            batchName.contains("本科提前批") -> 0
            batchName.contains("本科一批") -> 1
            batchName.contains("本科二批") -> 2
            batchName.contains("专科提前批") -> 3
            batchName.contains("专科批") -> 4
            batchName.contains("单招批") -> 5
            batchName.contains("对口批") -> 6
            batchName.contains("精准扶贫批") -> 7
            batchName.contains("退役军人") -> 8
            else -> 9
        }
    }

    /**
     * 从网络或缓存加载所有院校数据
     *
     * 功能说明：
     * 1. 检查缓存有效期（30分钟）
     * 2. 如果缓存有效，从缓存加载；否则从网络加载
     */
    private fun loadSchools() {
        // Launches its own coroutine, so loadData continues without waiting for the list.
        viewModelScope.launch {
            val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
            // 30 × 60 × 1000 = 1,800,000 ms; every cache helper in this class uses the same
            // window.
            val cacheExpiration = 30 * 60 * 1000L // 缓存30分钟
            val currentTime = System.currentTimeMillis()
            // The key has no school code, so one list and one timestamp serve every school; a
            // missing timestamp reads as 0, which makes the age huge and forces a network load.
            val lastFetchedTimestamp = sharedPreferences.getLong("lastFetchedTime", 0L)
            // Example: a save 10 minutes ago gives 600,000 < 1,800,000, so the cache is used; a
            // save exactly 30 minutes ago already counts as expired because the test is >=.
            val shouldFetchFromNetwork = (currentTime - lastFetchedTimestamp) >= cacheExpiration

            if (shouldFetchFromNetwork) {
                // 缓存过期，从网络加载
                loadSchoolsFromNetwork(sharedPreferences)
            } else {
                // 缓存有效，从本地缓存加载
                val cachedSchoolsJson = sharedPreferences.getString("schoolsData", null)
                // A missing or empty string inside the window leaves _schools as it was and makes
                // no network request.
                if (!cachedSchoolsJson.isNullOrEmpty()) {
                    try {
                        val cachedSchools = gson.fromJson(
                            cachedSchoolsJson,
                            Array<com.welrivo.xxp.network.yxk.SchoolListResponse>::class.java
                        ).toList()
                        _schools.value = cachedSchools
                    } catch (e: Exception) {
                        // A parse failure is only logged; _schools keeps its previous value and no
                        // network request is made until the timestamp expires.
                        Log.e("YXKDetailViewModel", "解析缓存院校数据失败", e)
                    }
                }
            }
        }
    }

    /**
     * 从网络加载所有院校数据
     * - 成功：缓存一份到 SharedPreferences，并更新 [_schools]
     * - 业务失败：更新 [_error]
     * - 异常：统一写入 [_error]
     */
    private suspend fun loadSchoolsFromNetwork(sharedPreferences: SharedPreferences) {
        try {
            val body = com.welrivo.xxp.network.yxk.req.GetSchoolsReq()
            // On success the list JSON and the timestamp go into one apply(), so both change
            // together; apply writes to disk asynchronously.
            val schools = apiService.getSchools(body).unwrap()
            // 缓存到本地
            sharedPreferences
                .edit()
                .putString("schoolsData", Gson().toJson(schools))
                .putLong("lastFetchedTime", System.currentTimeMillis())
                .apply()
            _schools.value = schools
            _error.value = null
            Timber.d("YXKViewModel loadSchoolsFromNetwork success count=%d", schools.size)
        } catch (e: BizException) {
            // Prefers the server's message and falls back to the fixed text only when that message
            // is null.
            _error.value = e.message ?: "加载院校失败"
            Timber.w("YXKViewModel loadSchoolsFromNetwork biz fail code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
        } catch (e: Exception) {
            _error.value = "网络错误：请稍后重试"
            Timber.e(e, "YXKViewModel loadSchoolsFromNetwork exception")
        } finally {
            // Also clears the page-wide isLoading, which loadData's own finally block clears as
            // well.
            _isLoading.value = false
        }
    }

    /**
     * 从缓存加载学校轮播图数据
     *
     * @param schoolCode 学校代码
     * @return 轮播图列表，如果缓存无效则返回null
     */
    private suspend fun loadSchoolSwiperFromCache(schoolCode: String): List<SchoolSwiperResponse>? {
        // Keys include the school code, so each school's swiper images expire on their own
        // schedule.
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val cacheExpiration = 30 * 60 * 1000L // 缓存30分钟
        val currentTime = System.currentTimeMillis()
        val lastFetchedTimestamp = sharedPreferences.getLong("lastFetchedSchoolSwiperTime_$schoolCode", 0L)
        val shouldFetchFromNetwork = (currentTime - lastFetchedTimestamp) >= cacheExpiration

        // Returns null for a stale, missing or empty entry, which tells loadData to fetch; a
        // malformed string throws instead of returning null.
        return if (!shouldFetchFromNetwork) {
            val json = sharedPreferences.getString("schoolSwiper_$schoolCode", null)
            if (!json.isNullOrEmpty()) {
                Gson().fromJson(json, Array<SchoolSwiperResponse>::class.java).toList()
            } else null
        } else null
    }

    /**
     * 将学校轮播图数据保存到缓存
     *
     * @param schoolCode 学校代码
     * @param list 轮播图数据列表
     */
    private suspend fun saveSchoolSwiperToCache(schoolCode: String, list: List<SchoolSwiperResponse>) {
        // List and timestamp are applied in one edit, so the 30-minute window starts from the
        // moment of this save.
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val json = Gson().toJson(list)
        editor.putString("schoolSwiper_$schoolCode", json)
        editor.putLong("lastFetchedSchoolSwiperTime_$schoolCode", System.currentTimeMillis())
        editor.apply()
    }

    /**
     * Independent of loadData and its isLoading flag; each call replaces scoreLineData, with an
     * empty list on any failure.
     */
    fun fetchAllScoreLines(schoolCode: String) {
        viewModelScope.launch {
            try {
                val lineList = apiService.getAllScoreLines(SchoolCodeReq(schoolCode)).unwrap()
                _scoreLineData.value = lineList
                Timber.i("获取全部分数线成功 size=%d schoolCode=%s", lineList.size, schoolCode)
            } catch (e: BizException) {
                _scoreLineData.value = emptyList()
                Timber.w("获取全部分数线业务失败 code=%d msg=%s trace=%s schoolCode=%s", e.code, e.message, e.traceId, schoolCode)
            } catch (e: Exception) {
                _scoreLineData.value = emptyList()
                Timber.e(e, "获取全部分数线异常 schoolCode=%s", schoolCode)
            }
        }
    }

    /**
     * 从缓存加载分数线科类数据
     *
     * @return 科类列表，如果缓存无效则返回null
     */
    private suspend fun loadScoreCategoriesFromCache(): List<ScoreCategory>? {
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val cacheExpiration = 30 * 60 * 1000L // 缓存30分钟
        val currentTime = System.currentTimeMillis()
        // A missing timestamp reads as 0, so the first run counts as expired.
        val lastFetchedTimestamp = sharedPreferences.getLong("lastFetchedScoreCategoriesTime", 0L)
        
        Log.d(TAG, "[缓存检查] 分数线科类 - 上次缓存时间=$lastFetchedTimestamp, 当前时间=$currentTime")
        
        val shouldFetchFromNetwork = (currentTime - lastFetchedTimestamp) >= cacheExpiration
        
        return if (!shouldFetchFromNetwork) {
            val json = sharedPreferences.getString("scoreCategories", null)
            if (!json.isNullOrEmpty()) {
                try {
                    val categories = Gson().fromJson(json, Array<ScoreCategory>::class.java).toList()
                    Log.d(TAG, "[缓存命中] 分数线科类 - 共 ${categories.size} 科类")
                    // Logs at most the first 20 categories, each serialized back to JSON.
                    categories.take(20).forEachIndexed { i, it ->
                        Log.d(TAG, "[缓存-科类-$i] ${Gson().toJson(it)}")
                    }
                    categories
                } catch (e: Exception) {
                    // Unlike the swiper, detail, plan and VR helpers, a parse error here is caught
                    // and turned into null, so loadData falls back to the network.
                    Log.e(TAG, "[缓存解析失败] 分数线科类", e)
                    null
                }
            } else {
                Log.d(TAG, "[缓存空] 分数线科类内容为空")
                null
            }
        } else {
            Log.d(TAG, "[缓存过期] 分数线科类数据已失效")
            null
        }
    }

    /**
     * 将分数线科类数据保存到缓存
     *
     * @param list 科类数据列表
     */
    private suspend fun saveScoreCategoriesToCache(list: List<ScoreCategory>) {
        // Global keys: one category list serves every school, and each save overwrites the
        // previous one.
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val json = Gson().toJson(list)
        editor.putString("scoreCategories", json)
        editor.putLong("lastFetchedScoreCategoriesTime", System.currentTimeMillis())
        editor.apply()
        
        Log.d(TAG, "[缓存保存] 分数线类型 - 条数=${list.size}")
        list.take(20).forEachIndexed { i, it ->
            Log.d(TAG, "[保存-类型-$i] ${Gson().toJson(it)}")
        }
    }

    /**
     * 从缓存加载分数线批次数据
     *
     * @return 批次列表，如果缓存无效则返回null
     */
    private suspend fun loadScoreBatchesFromCache(): List<ScoreBatch>? {
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val cacheExpiration = 30 * 60 * 1000L // 缓存30分钟
        val currentTime = System.currentTimeMillis()
        // Timestamp key separate from the categories' key, so the two caches expire independently.
        val lastFetchedTimestamp = sharedPreferences.getLong("lastFetchedScoreBatchesTime", 0L)
        
        Log.d(TAG, "[缓存检查] 分数线批次 - 上次缓存时间=$lastFetchedTimestamp, 当前时间=$currentTime")
        
        val shouldFetchFromNetwork = (currentTime - lastFetchedTimestamp) >= cacheExpiration
        
        return if (!shouldFetchFromNetwork) {
            val json = sharedPreferences.getString("scoreBatches", null)
            if (!json.isNullOrEmpty()) {
                try {
                    val batches = Gson().fromJson(json, Array<ScoreBatch>::class.java).toList()
                    Log.d(TAG, "[缓存命中] 分数线批次 - 共 ${batches.size} 批次")
                    // Only the first 3 batches are logged, against 20 for categories.
                    batches.take(3).forEachIndexed { i, it ->
                        Log.d(TAG, "[缓存-批次-$i] ${Gson().toJson(it)}")
                    }
                    batches
                } catch (e: Exception) {
                    Log.e(TAG, "[缓存解析失败] 分数线批次", e)
                    null
                }
            } else {
                Log.d(TAG, "[缓存空] 分数线批次内容为空")
                null
            }
        } else {
            Log.d(TAG, "[缓存过期] 分数线批次数据已失效")
            null
        }
    }

    /**
     * 将分数线批次数据保存到缓存
     *
     * @param batches 批次数据列表
     */
    private suspend fun saveScoreBatchesToCache(batches: List<ScoreBatch>) {
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val json = Gson().toJson(batches)
        editor.putString("scoreBatches", json)
        editor.putLong("lastFetchedScoreBatchesTime", System.currentTimeMillis())
        editor.apply()
        
        Log.d(TAG, "[缓存保存] 分数线批次 - 条数=${batches.size}")
        batches.take(3).forEachIndexed { i, it ->
            Log.d(TAG, "[保存-批次-$i] ${Gson().toJson(it)}")
        }
    }

    /**
     * 从缓存加载学校详情数据
     *
     * @param schoolCode 学校代码
     * @return 学校详情，如果缓存无效则返回null
     */
    private suspend fun loadSchoolDetailFromCache(schoolCode: String): SchoolDetailResponse? {
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val cacheExpiration = 30 * 60 * 1000L // 缓存30分钟
        val currentTime = System.currentTimeMillis()
        // Per-school keys, like the swiper cache; a missing timestamp reads as 0 and counts as
        // expired.
        val lastFetchedTimestamp = sharedPreferences.getLong("lastFetchedSchoolDetailTime_$schoolCode", 0L)
        val shouldFetchFromNetwork = (currentTime - lastFetchedTimestamp) >= cacheExpiration

        return if (!shouldFetchFromNetwork) {
            val json = sharedPreferences.getString("schoolDetail_$schoolCode", null)
            if (!json.isNullOrEmpty()) {
                // Returns a single object, not a list; Gson parse errors propagate to loadData's
                // outer catch.
                Gson().fromJson(json, SchoolDetailResponse::class.java)
            } else null
        } else null
    }

    /**
     * 将学校详情数据保存到缓存
     *
     * @param schoolCode 学校代码
     * @param detail 学校详情数据
     */
    private suspend fun saveSchoolDetailToCache(schoolCode: String, detail: SchoolDetailResponse) {
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val json = Gson().toJson(detail)
        editor.putString("schoolDetail_$schoolCode", json)
        editor.putLong("lastFetchedSchoolDetailTime_$schoolCode", System.currentTimeMillis())
        editor.apply()
    }

    /**
     * 从缓存加载招生计划数据
     *
     * @return 招生计划列表，如果缓存无效则返回null
     */
    private suspend fun loadEnrollmentPlansFromCache(): List<EnrollmentPlan>? {
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val cacheExpiration = 30 * 60 * 1000L // 缓存30分钟
        val currentTime = System.currentTimeMillis()
        // Global key with no school code: this one timestamp covers the plan list of every school.
        val lastFetchedTimestamp = sharedPreferences.getLong("lastFetchedEnrollmentPlansTime", 0L)
        val shouldFetchFromNetwork = (currentTime - lastFetchedTimestamp) >= cacheExpiration

        return if (!shouldFetchFromNetwork) {
            val json = sharedPreferences.getString("enrollmentPlans", null)
            if (!json.isNullOrEmpty()) {
                Gson().fromJson(json, Array<EnrollmentPlan>::class.java).toList()
            } else null
        } else null
    }

    /**
     * 将招生计划数据保存到缓存
     *
     * @param plans 招生计划数据
     */
    private suspend fun saveEnrollmentPlansToCache(plans: List<EnrollmentPlan>) {
        // Stores the unfiltered list so that any school's plans can be filtered from it later.
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val json = Gson().toJson(plans)
        editor.putString("enrollmentPlans", json)
        editor.putLong("lastFetchedEnrollmentPlansTime", System.currentTimeMillis())
        editor.apply()
    }

    /**
     * 从缓存加载VR图片数据
     *
     * @param schoolCode 学校代码
     * @return VR图片列表，如果缓存无效则返回null
     */
    private suspend fun loadVrImagesFromCache(schoolCode: String): List<VrImage>? {
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val cacheExpiration = 30 * 60 * 1000L // 缓存30分钟
        val currentTime = System.currentTimeMillis()
        val lastFetchedTimestamp = sharedPreferences.getLong("lastFetchedVrImagesTime_$schoolCode", 0L)
        val shouldFetchFromNetwork = (currentTime - lastFetchedTimestamp) >= cacheExpiration

        return if (!shouldFetchFromNetwork) {
            val json = sharedPreferences.getString("vrImages_$schoolCode", null)
            if (!json.isNullOrEmpty()) {
                Gson().fromJson(json, Array<VrImage>::class.java).toList()
            } else null
        } else null
    }

    /**
     * 将VR图片数据保存到缓存
     *
     * @param schoolCode 学校代码
     * @param images VR图片数据列表
     */
    private suspend fun saveVrImagesToCache(schoolCode: String, images: List<VrImage>) {
        val sharedPreferences = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val json = Gson().toJson(images)
        editor.putString("vrImages_$schoolCode", json)
        editor.putLong("lastFetchedVrImagesTime_$schoolCode", System.currentTimeMillis())
        editor.apply()
    }

    /**
     * 过滤招生计划数据
     *
     * @param schoolCode 学校代码
     */
    private fun filterEnrollmentPlans(schoolCode: String) {
        // Reads the full list from _allEnrollmentPlans, so that flow must be assigned first; an
        // empty list or no matching code yields an empty visible list.
        val allPlans = _allEnrollmentPlans.value
        val filteredPlans = allPlans.filter { it.schoolCode == schoolCode }
        val merged = mergePlans(filteredPlans)
        _filteredEnrollmentPlans.value = merged
    }

    /**
     * 合并招生计划数据
     * 按照 schoolCode、schoolName、plannedYear 分组，合并 province 和 batch 字段
     *
     * @param plans 待合并的招生计划列表
     * @return 合并后的招生计划列表
     */
    private fun mergePlans(plans: List<EnrollmentPlan>): List<EnrollmentPlan> {
        // Plans sharing code, name and year become one entry whose other fields come from the
        // first plan in the group; a null field is written as "null" in the key, so two plans both
        // missing a year still group together.
        return plans.groupBy {
            "${it.schoolCode}_${it.schoolName}_${it.plannedYear}"
        }.map { (_, sameGroup) ->
            // 取第一项作为基础
            val base = sameGroup.first()
            // 合并 province 和 batch
            val provinces = sameGroup.mapNotNull { it.province }.distinct().joinToString(", ")
            // Example: rows with provinces A and B, batch X twice and plannedNumber "10" and "abc"
            // give province "A, B", batch "X" and plannedNumber "10", because text that is not an
            // integer, and null, each add 0.
            val batches = sameGroup.mapNotNull { it.batch }.distinct().joinToString(", ")
            // 计算总招生人数
            val totalPlannedNumber = sameGroup.sumOf { it.plannedNumber?.toIntOrNull() ?: 0 }
            // 创建合并后的对象
            base.copy(
                province = provinces,
                batch = batches,
                plannedNumber = totalPlannedNumber.toString()
            )
        }
    }

    /**
     * 构建缓存 Key
     *
     * @param schoolCode 学校代码
     * @param year 招生计划年份
     * @return 缓存 key，格式："学校代码|年份"
     */
    fun makePlanKey(schoolCode: String, year: String): String = "$schoolCode|$year"

    /**
     * 获取招生计划详情
     *
     * @param schoolCode 学校代码
     * @param year 招生计划年份
     */
    fun fetchEnrollmentPlanDetails(schoolCode: String, year: String) {
        // The key check runs inside the coroutine; a key that is already loaded returns without
        // touching the loading flag or _error.
        viewModelScope.launch {
            val key = makePlanKey(schoolCode, year)
            if (_detailedPlans.value.containsKey(key)) {
                Timber.d("命中缓存: %s，跳过请求", key)
                return@launch
            }
            _isEnrollmentPlanLoading.value = true
            // Clears any earlier error, including one from loadSchoolsFromNetwork, since both
            // write to _error.
            _error.value = null
            try {
                val req = GetEnrollmentPlansDetailReq(schoolCode = schoolCode, plannedYear = year)
                val data = apiService.getEnrollmentPlansDetail(req).unwrap()
                // Builds a new map with the key added so the StateFlow receives a new value;
                // failed keys are not added, so a later call requests them again.
                _detailedPlans.value = _detailedPlans.value + (key to data)
                Timber.d("招生计划详情获取成功 key=%s size=%d", key, data.size)
            } catch (e: BizException) {
                _error.value = e.message ?: "加载招生计划详情失败"
                Timber.w("招生计划详情业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _error.value = "网络错误：请稍后重试"
                Timber.e(e, "招生计划详情异常 schoolCode=%s year=%s", schoolCode, year)
            } finally {
                _isEnrollmentPlanLoading.value = false
            }
        }
    }

    // ==================== 专业学院专业API方法 ====================
    /**
     * 获取专业学院专业
     *
     * @param schoolId 学校ID
     */
    private fun loadDepartmentsWithMajors(schoolId: Int) {
        // Runs in its own coroutine so loadData does not wait; a failure empties the list rather
        // than keeping departments from an earlier load.
        viewModelScope.launch {
            try {
                val req = GetDepartmentsWithMajorsReq(schoolId = schoolId)
                val result = apiService.getDepartmentsWithMajors(req).unwrap()
                _departments.value = result
                Timber.d("loadDepartmentsWithMajors success schoolId=%d deptCount=%d", schoolId, result.size)
            } catch (e: BizException) {
                _departments.value = emptyList()
                Timber.w("loadDepartmentsWithMajors biz fail code=%d msg=%s trace=%s schoolId=%d", e.code, e.message, e.traceId, schoolId)
            } catch (e: Exception) {
                _departments.value = emptyList()
                Timber.e(e, "loadDepartmentsWithMajors exception schoolId=%d", schoolId)
            }
        }
    }

    /**
     * 获取学校联系方式（QQ / 微信），结果写入 [qqList] / [wechatList]。
     *
     * @param schoolId 学校 ID
     */
    fun fetchSchoolContacts(schoolId: Int) {
        // Runs on viewModelScope; the two requests go to Dispatchers.IO in parallel, and the final
        // assignments run back in the launching coroutine.
        viewModelScope.launch {

            // 请求参数，两个分支共用
            val req = GetSchoolContactsReq(schoolId)

            // 作用域：等待两个并发子任务（分叉）
            supervisorScope {
                // 分叉1：QQ（并发）
                val qqDeferred = async(Dispatchers.IO) {
                    // 隔离：每支内置异常收口（不打断同级）
                    val result = runCatching { apiService.getSchoolQQList(req).unwrap() }
                    // runCatching keeps a failure inside this branch: the error is logged at
                    // warning level for BizException and error level otherwise, and the branch
                    // returns an empty list, so the WeChat request still completes.
                    result.exceptionOrNull()?.also { e ->
                        when (e) {
                            is BizException -> Timber.w(
                                "QQ 列表业务失败 code=%d msg=%s trace=%s schoolId=%d",
                                e.code, e.message, e.traceId, schoolId
                            )
                            else -> Timber.e(e, "QQ 列表异常 schoolId=%d", schoolId)
                        }
                    }
                    result.getOrElse { emptyList() }
                }

                // 分叉2：微信（并发）
                val wechatDeferred = async(Dispatchers.IO) {
                    // Same pattern as the QQ branch; each list falls back to empty on its own.
                    val result = runCatching { apiService.getSchoolWechatList(req).unwrap() }
                    result.exceptionOrNull()?.also { e ->
                        when (e) {
                            is BizException -> Timber.w(
                                "微信列表业务失败 code=%d msg=%s trace=%s schoolId=%d",
                                e.code, e.message, e.traceId, schoolId
                            )
                            else -> Timber.e(e, "微信列表异常 schoolId=%d", schoolId)
                        }
                    }
                    result.getOrElse { emptyList() }
                }

                // 汇聚
                val qqList = qqDeferred.await()
                // Waits for both; since each branch already turns request failures into empty
                // lists, neither await throws on a failed request.
                val wechatList = wechatDeferred.await()

                // 更新状态
                _qqList.value = qqList
                // Both flows are updated only after both requests have ended, e.g. a fast QQ reply
                // still waits for WeChat.
                _wechatList.value = wechatList

                Timber.d("contacts loaded schoolId=%d qq=%d wechat=%d", schoolId, qqList.size, wechatList.size)
            }
        }
    }
}
