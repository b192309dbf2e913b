/*
 * Exposes a VIP flag with three states (null while loading, then true or false), derived from a
 * cache in the "MyAppPrefs" SharedPreferences and a server check. checkVipStatus runs on
 * construction inside a coroutine. It accepts a cached "YES" younger than 5 minutes; otherwise it
 * asks the server and writes the result and timestamp back. On failure it falls back to a cached
 * "YES" younger than 30 minutes, except for three business codes that force false.
 * refreshVipStatus is a debounced entry point that resets the flag to null and repeats the
 * 5-minute cache test before delegating.
 */
package com.welrivo.xxp.viewmodel.main

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.user.req.CheckVipReq
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 主页面 ViewModel
 * 负责检查用户 VIP 状态并缓存结果
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // VIP 状态 Flow
    private val _vipStatus = MutableStateFlow<Boolean?>(null) // null 表示正在加载
    /**
     * Stays null until the first check finishes, and refreshVipStatus sets it back to null.
     */
    val vipStatus: StateFlow<Boolean?> = _vipStatus

    // 创建时立即检查 VIP 状态
    init {
        // Collectors first see null, then the cached or server result; this call does not touch
        // lastRefreshTime.
        checkVipStatus()
    }

    /**
     * 从 SharedPreferences 获取用户 ID
     */
    private fun getUserIdFromSharedPreferences(): Long {
        val sharedPrefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // Returns -1 when no id is stored; checkVipStatus treats any value <= 0 as non-VIP without
        // a network call.
        val userId = sharedPrefs.getLong("id", -1L)
        return userId
    }

    /**
     * 检查用户 VIP 状态
     * 如果缓存中没有或已过期，则从服务器获取
     */
    fun checkVipStatus() {
        viewModelScope.launch {
            val sharedPrefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
            
            // 直接从 SharedPreferences 获取VIP状态和检查时间
            val cachedVipStatus = sharedPrefs.getString("vip", "NO")
            // The default 0 makes a "YES" with no timestamp look stale, because currentTime minus
            // 0 far exceeds 300000 ms.
            val lastVipCheckTime = sharedPrefs.getLong("lastVipCheckTime", 0L)
            val currentTime = System.currentTimeMillis()
            
            // 检查缓存是否有效（5分钟内有效）
            val isCacheValid = cachedVipStatus == "YES" && currentTime - lastVipCheckTime < 5 * 60 * 1000
            
            // 如果缓存有效且VIP状态为YES，直接使用缓存结果
            if (isCacheValid) {
                _vipStatus.value = true
                return@launch
            }
            
            // 缓存无效或VIP状态不为YES，从服务器获取最新状态
            val userId = getUserIdFromSharedPreferences()
            if (userId <= 0) {
                _vipStatus.value = false
                return@launch
            }
            
            try {
                // 调用服务器API检查VIP状态
                val resp = apiService.checkVipStatus(CheckVipReq(userId))
                val info = resp.unwrap()
                val isValid = !info.expired
                
                // 更新内存状态
                _vipStatus.value = isValid
                
                // 更新缓存
                val editor = sharedPrefs.edit()
                editor.putString("vip", if (isValid) "YES" else "NO")
                // The stored time is currentTime, captured before the request, so cache age counts
                // from the start of the check.
                editor.putLong("lastVipCheckTime", currentTime)

                if (!isValid) {
                    // Only a non-VIP result clears this key; a VIP result leaves its stored value
                    // unchanged.
                    editor.putBoolean("vip_disable_ads", false)
                }
                editor.apply()
                
                Timber.d("[VIP] check success userId=%d valid=%s", userId, isValid)
                
            } catch (e: BizException) {
                Timber.w("[VIP] check failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // These three codes force false whatever the cache holds; any other business code
                // uses the 30-minute cache rule below.
                val isInvalidCode = when (e.code) {
                    1002001,
                    1002102,
                    1002103
                    -> true
                    else -> false
                }
                // The window is 30 × 60 × 1000 = 1800000 ms, so a "YES" cached 600000 ms ago still
                // yields true here. Failures never rewrite the cache.
                _vipStatus.value = if (isInvalidCode) false else (cachedVipStatus == "YES" && currentTime - lastVipCheckTime < 30 * 60 * 1000)
            } catch (e: kotlinx.coroutines.CancellationException) {
                // 协程被取消时重新抛出，不处理
                throw e
            } catch (e: Exception) {
                // Cancellation is caught and rethrown above first, so only other exceptions reach
                // here, and the cache is left unchanged.
                Timber.e(e, "[VIP] check failed (exception)")
                // 网络或其它异常使用缓存结果（延长缓存时间到30分钟）
                _vipStatus.value = cachedVipStatus == "YES" && currentTime - lastVipCheckTime < 30 * 60 * 1000
            }
        }
    }
    
    // 上次刷新VIP状态的时间
    private var lastRefreshTime = 0L
    
    /**
     * 手动刷新 VIP 状态
     * 缓存有效时直接使用缓存结果，否则从服务器检查
     */
    fun refreshVipStatus() {
        // lastRefreshTime starts at 0, so the first call always passes the debounce.
        val currentTime = System.currentTimeMillis()
        // 防抖动：5秒内不重复刷新
        if (currentTime - lastRefreshTime > 5000) {
            // The test is strict, so calls at t and t+4000 ms run once, while a call at t+5001 ms
            // runs again.
            lastRefreshTime = currentTime
            // 重置状态表示正在加载
            _vipStatus.value = null
            
            // 直接从SharedPreferences获取缓存状态
            val sharedPrefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
            val cachedVipStatus = sharedPrefs.getString("vip", "NO")
            val lastVipCheckTime = sharedPrefs.getLong("lastVipCheckTime", 0L)
            
            // 如果缓存有效，立即使用缓存结果
            val isCacheValid = cachedVipStatus == "YES" && currentTime - lastVipCheckTime < 5 * 60 * 1000
            // On a hit no coroutine starts. On a miss, checkVipStatus re-reads the preferences and
            // repeats this test with its own timestamp.
            if (isCacheValid) {
                _vipStatus.value = true
                return
            }
            
            // 在后台刷新状态
            checkVipStatus()
        }
    }
}
