/*
 * Holds the circle page's UI state as StateFlows and fills it through ApiService calls launched in
 * viewModelScope. School details come from a 30-minute per-school SharedPreferences cache, or from
 * the network, which then refreshes the cache. Posts are paged: page 1 replaces the list and later
 * pages are appended, while originalPosts mirrors the server order so the latest and hottest sorts
 * can be undone. Likes update the list optimistically and roll back on failure, and deletions
 * remove the post only after the server confirms. The shared _isLoading flag blocks overlapping
 * post loads, and loadMorePosts relies on the page counters set by an earlier loadPosts or
 * refresh.
 */
package com.welrivo.xxp.viewmodel.yxk

import dagger.hilt.android.lifecycle.HiltViewModel
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.post.Post
import com.welrivo.xxp.network.post.req.DeletePostReq
import com.welrivo.xxp.network.post.req.GetPostsReq
import com.welrivo.xxp.network.post.req.LikePostReq
import com.welrivo.xxp.network.schoolDetial.SchoolDetailResponse
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

// 圈子页面的业务逻辑与数据管理。负责加载学校详情、帖子列表，处理点赞与删除操作，并进行排序，为 UI 层提供统一状态。
@HiltViewModel
class CirclePageViewModel @Inject constructor(
    private val apiService: ApiService,
    private val app: Application
) : ViewModel() {
    /**
     * Used only to turn SchoolDetailResponse to and from the JSON string kept in the cache.
     */
    private val gson = Gson()

    /**
     * loadPosts, loadMorePosts and refresh return early while this is true; loadData sets it
     * without checking it, so a detail load in progress also blocks post loads.
     */
    private val _isLoading = MutableStateFlow(false)   // 全局加载状态
    val isLoading: StateFlow<Boolean> get() = _isLoading

    /** 当前分页帖子列表 */
    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts: StateFlow<List<Post>> = _posts

    /** 学校详情 */
    private val _schoolDetail = MutableStateFlow<SchoolDetailResponse?>(null)
    val schoolDetail: StateFlow<SchoolDetailResponse?> get() = _schoolDetail

    /** 错误消息 */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * 一次性事件流（例如刷新成功/失败），消费后调用 clearEvent() 清空。
     */
    private val _event = MutableStateFlow<String?>(null)
    /**
     * StateFlow ignores a value equal to the current one, so the same message emitted twice
     * without clearEvent reaches collectors only once.
     */
    val event: StateFlow<String?> get() = _event

    /**
     * 帖子分页状态管理
     */
    private val _totalPosts = MutableStateFlow(0)
    val totalPosts: StateFlow<Int> get() = _totalPosts

    /**
     * Taken from the server response, not from the requested page number.
     */
    private var currentPage = 1
    /**
     * Starts at Int.MAX_VALUE so loadMorePosts is not blocked before the first response sets the
     * real count.
     */
    private var totalPages = Int.MAX_VALUE

    // 保存原始数据用于默认排序

    private var originalPosts = listOf<Post>()

    /**
     * 首次进入或重新获取学校详情时调用。
     */
    fun loadData(schoolCode: String) {
        viewModelScope.launch {
            // loadSchoolDetail already turns network failures into null, so this catch mainly sees
            // exceptions from parsing cached JSON.
            try {
                _isLoading.value = true
                // A failed fetch assigns null here, clearing any detail shown before, and leaves
                // error untouched.
                _schoolDetail.value = loadSchoolDetail(schoolCode)
            } catch (e: Exception) {
                Log.e("CirclePageViewModel", "加载学校详情失败", e)
                _error.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    // 根据 schoolCode 加载学校详情，优先使用缓存；失败时返回 null。
    private suspend fun loadSchoolDetail(schoolCode: String): SchoolDetailResponse? {
        // 先加载缓存
        loadSchoolDetailFromCache(schoolCode)?.let {
            // A cache hit returns at once and skips the network.
            Timber.d("CirclePageViewModel 从缓存加载 SchoolDetail key=%s", schoolCode)
            return it
        }

        // 缓存不存在，从网络加载
        return try {
            val response = apiService.getSchoolDetail(schoolCode).unwrap()
            // Saved before returning, so calls for this code within the next 30 minutes are
            // answered from the cache.
            saveSchoolDetailToCache(schoolCode, response)
            Timber.d("CirclePageViewModel 从网络加载 SchoolDetail 并缓存 key=%s", schoolCode)
            response
        } catch (e: BizException) {
            Timber.w(
                "CirclePageViewModel loadSchoolDetail biz fail bizCode=%d msg=%s trace=%s key=%s",
                e.code,
                e.message,
                e.traceId,
                schoolCode
            )
            // A business error yields null rather than an exception, so loadData sees it only as a
            // missing detail.
            null
        } catch (e: Exception) {
            Timber.e(e, "CirclePageViewModel loadSchoolDetail exception key=%s", schoolCode)
            null
        }
    }

    // 从 SharedPreferences 读取学校详情缓存，未命中或超期返回 null。
    private fun loadSchoolDetailFromCache(schoolCode: String): SchoolDetailResponse? {
        val sharedPref = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // A missing timestamp reads as 0, which makes the age huge and forces a network load.
        val lastFetchedTime = sharedPref.getLong("lastFetchedSchoolDetailTime_$schoolCode", 0L)
        val currentTime = System.currentTimeMillis()

        // Example: data cached at 10:00 is used at 10:29 but not at 10:31; the stale JSON stays
        // stored until the next save overwrites it.
        return if (currentTime - lastFetchedTime < 30 * 60 * 1000L) { // 缓存有效期：30 分钟
            val json = sharedPref.getString("schoolDetail_$schoolCode", null)
            // A timestamp without its JSON string also counts as a miss.
            json?.let { gson.fromJson(it, SchoolDetailResponse::class.java) }
        } else {
            null
        }
    }

    // 将学校详情缓存到 SharedPreferences 并记录获取时间。
    private fun saveSchoolDetailToCache(schoolCode: String, detail: SchoolDetailResponse) {
        val sharedPref = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // Both values go into one edit, so the JSON and its time are written together.
        sharedPref.edit {
            putString("schoolDetail_$schoolCode", gson.toJson(detail))
            putLong("lastFetchedSchoolDetailTime_$schoolCode", System.currentTimeMillis())
        }
    }

    /**
     * 拉取指定页的帖子并更新状态。第 1 页替换列表，其余页追加。
     * @param isRefresh 仅用于日志，标记是否为刷新。
     */
    private suspend fun fetchPostsInternal(
        schoolId: Int,
        userId: Int,
        pageNo: Int,
        pageSize: Int,
        isRefresh: Boolean
    ) {
        Timber.d(
            "加载帖子: schoolId=%d pageNo=%d pageSize=%d refresh=%s",
            schoolId,
            pageNo,
            pageSize,
            isRefresh
        )
        val req = GetPostsReq(schoolId, userId, pageNo, pageSize)
        // If this throws, nothing below runs, so the counters and lists keep their earlier values.
        val response = apiService.getPosts(req).unwrap()
        _totalPosts.value = response.total
        currentPage = response.pageNo
        totalPages = response.totalPages
        // Branches on the requested page; page 1 replaces both lists, which also drops any sort
        // the user applied.
        if (pageNo == 1) {
            _posts.value = response.list
            originalPosts = response.list     // 首次需要加载原始数据
        } else {
            // The new page is appended to the shown list as it stands, so after a sort the new
            // posts sit unsorted at the end; duplicate posts are not filtered out.
            _posts.value = _posts.value + response.list

            // After an append, default sort restores every page loaded so far in the server's
            // order, even when the shown list is sorted.
            originalPosts = originalPosts + response.list  // 更新原始数据
        }
    }

    fun loadPosts(schoolId: Int, userId: Int, pageNo: Int = 1, pageSize: Int = DEFAULT_PAGE_SIZE) {
        if (_isLoading.value) return  // 若正在加载则忽略

        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null

                // Only passed on for logging.
                val isRefresh = pageNo == 1
                fetchPostsInternal(schoolId, userId, pageNo, pageSize, isRefresh)
            } catch (e: BizException) {
                // On failure currentPage is not advanced, so the next loadMorePosts asks for the
                // same page again.
                _error.value = e.message
                Timber.w("获取帖子失败：业务错误 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _error.value = e.message
                Timber.e(e, "获取帖子失败")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun loadMorePosts(schoolId: Int, userId: Int) {
        if (_isLoading.value) return
        // Example: after a response with pageNo 3 and totalPages 3, no further request is made.
        if (currentPage >= totalPages) {
            // 当前没有更多页
            Timber.d("没有更多帖子")
            return
        }
        val next = currentPage + 1
        loadPosts(schoolId, userId, next, DEFAULT_PAGE_SIZE)
    }

    /**
     * 下拉刷新：强制刷新第一页帖子并发出事件。
     */
    fun refresh(schoolId: Int, userId: Int) {
        if (_isLoading.value) return
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                fetchPostsInternal(schoolId, userId, 1, DEFAULT_PAGE_SIZE, true)
                // Set only after the first page has loaded and been stored.
                _event.value = "刷新成功"
            } catch (e: BizException) {
                _error.value = e.message
                _event.value = "刷新失败"
                Timber.w("刷新失败：业务错误 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _error.value = e.message
                _event.value = "刷新失败"
                Timber.e(e, "刷新失败")
            } finally {
                _isLoading.value = false
            }
        }
    }

    // 默认排序-恢复为接口返回的原始顺序

    fun sortPostsByDefault() {
        // Restores the server order of every page loaded so far, undoing the latest or hottest
        // sort.
        _posts.value = originalPosts
    }

    // 最新排序-按消息创建时间降序（由新到旧）
    fun sortPostsByLatest() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        _posts.value = _posts.value.sortedByDescending { post ->
            try {
                // Dates that fail to parse count as 0 and sink to the end; sortedByDescending is
                // stable, so ties keep their current order.
                sdf.parse(post.created_at)?.time ?: 0L
            } catch (e: Exception) {
                0L
            }
        }
    }

    // 最热排序-按消息评论量降序（由高到低）
    fun sortPostsByHottest() {
        // Sorts by comment count, not by likes; posts with equal counts keep their current order.
        _posts.value = _posts.value.sortedByDescending { it.commentCount }
    }


    fun handleLikeClick(postId: Int, userId: Int) {
        // An id not in the shown list is ignored.
        val currentPost = _posts.value.firstOrNull { it.post_id == postId } ?: return
        // isLiking freezes the post until the request ends, so repeated taps cannot send
        // overlapping requests.
        if (currentPost.isLiking) return // 冻结期间忽略

        // 基于已有数据直接推导新状态
        val prevLiked = currentPost.isLiked
        val prevCount = currentPost.likeCount
        val newLiked = !prevLiked
        // Example: liked with 5 likes becomes unliked with 4; unliked with 0 becomes liked with 1;
        // unliking at 0 stays at 0.
        val newCount = when {
            newLiked -> prevCount + 1
            prevCount > 0 -> prevCount - 1
            else -> 0
        }

        // 1. 乐观更新 + isLiking=true (以 ui 显示的 currentPost 为基准)
        _posts.value = _posts.value.map {
            if (it.post_id != postId) it else it.copy(
                isLiking = true,
                isLiked = newLiked,
                likeCount = newCount
            )
        }

        viewModelScope.launch {
            try {
                // The response body is not used, because the optimistic state is already applied.
                apiService.likePost(LikePostReq(postId, userId))
                    .ensureOk()
                    .also {
                        Timber.d("点赞/取消点赞成功 postId=%d liked=%s", postId, newLiked)
                    }
            } catch (e: BizException) {
                // 2. 回滚，使用本地 ui 基准(currentPost)的旧值
                _posts.value = _posts.value.map {
                    if (it.post_id != postId) it else it.copy(
                        isLiked = prevLiked, likeCount = prevCount
                    )
                }
                Timber.w("点赞失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // Known codes get fixed messages, and any other code uses the server message or a
                // fallback if that is blank.
                _error.value = when (e.code) {
                    BizCodes.UNAUTHORIZED -> "请先登录"
                    BizCodes.NOT_FOUND -> "帖子不存在"
                    BizCodes.VIP_REQUIRED -> "需要VIP才能点赞"
                    else -> e.message.ifBlank { "操作失败" }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrown so cancellation is not reported as a failure; finally still clears the
                // freeze.
                throw e
            } catch (e: Exception) {
                // Same rollback as for business errors.
                _posts.value = _posts.value.map {
                    if (it.post_id != postId) it else it.copy(
                        isLiked = prevLiked, likeCount = prevCount
                    )
                }
                Timber.e(e, "点赞异常 postId=%d", postId)
                _error.value = e.message?.ifBlank { null } ?: "操作失败，请稍后重试"
            } finally {
                // 3. 统一解除冻结（无论成功/失败）
                _posts.value = _posts.value.map {
                    if (it.post_id == postId) it.copy(isLiking = false) else it
                }
                // The default order keeps the post's final like state and count too.
                val liked = _posts.value.firstOrNull { it.post_id == postId }
                // Copies the final post, isLiking cleared, into originalPosts; if the post has
                // left the shown list, for example after a refresh, originalPosts keeps its old
                // copy.
                originalPosts = originalPosts.map { if (it.post_id == postId && liked != null) liked else it }
            }
        }
    }

    // 删除帖子：成功后从本地列表移除
    fun deletePost(postId: Int, userId: Int) {
        // Does not check or set _isLoading, so it can run alongside a page load.
        viewModelScope.launch {
            try {
                _error.value = null
                apiService.deletePost(DeletePostReq(postId, userId)).ensureOk()
                // 本地移除
                _posts.value = _posts.value.filter { it.post_id != postId }
                originalPosts = originalPosts.filter { it.post_id != postId }
                _event.value = "帖子已删除"
                Timber.d("删除帖子成功 postId=%d", postId)
            } catch (e: BizException) {
                Timber.w(
                    "删除帖子业务失败 code=%d msg=%s trace=%s",
                    e.code,
                    e.message,
                    e.traceId
                )
                // Known codes map to fixed messages, and any other code uses the server message or
                // a fallback.
                _error.value = when (e.code) {
                    BizCodes.UNAUTHORIZED -> "无权限删除此帖子"
                    BizCodes.NOT_FOUND -> "帖子不存在或已被删除"
                    BizCodes.CONFLICT -> "帖子已被锁定，无法删除"
                    else -> e.message.ifBlank { "删除失败" }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "删除帖子异常 postId=%d", postId)
                _error.value = e.message?.ifBlank { null } ?: "删除失败，请稍后重试"
            }
        }
    }

    fun clearEvent() {
        // The UI calls this after handling an event so that the next event, even with the same
        // text, is delivered.
        _event.value = null
    }

    private companion object {
        /**
         * Page size for loadMorePosts and refresh, and the default for loadPosts.
         */
        const val DEFAULT_PAGE_SIZE = 15
    }
}
