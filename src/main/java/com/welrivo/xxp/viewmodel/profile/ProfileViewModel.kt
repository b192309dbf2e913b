/*
 * Keeps the signed-in user's profile and VIP text in two state flows, seeded from a JSON copy in
 * private shared preferences when the view model is created. A server refresh replaces both flows
 * and rewrites that JSON. Logout calls the server, then wipes all preferences and resets the flows
 * whatever the result. Failures from either network call are only logged, and coroutine
 * cancellation is rethrown.
 */
package com.welrivo.xxp.viewmodel.profile

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.reponse.UserProfileResponse
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class ProfileViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val apiService: ApiService
) : ViewModel() {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    private val _userInfo = MutableStateFlow<UserProfileResponse?>(null)
    val userInfo: StateFlow<UserProfileResponse?> = _userInfo

    /**
     * The VIP text falls back to "NO" whenever there is no profile or no vip value.
     */
    private val _vipStatus = MutableStateFlow("NO")
    val vipStatus: StateFlow<String> = _vipStatus

    init {
        loadUserInfo()
    }

    /**
     * 从 SharedPreferences 中加载用户信息
     */
    private fun loadUserInfo() {
        val userInfoJson = sharedPreferences.getString("user_info", null)
        // A missing "user_info" key yields null, so the flows start as null and "NO".
        val userProfile = userInfoJson?.let { Gson().fromJson(it, UserProfileResponse::class.java) }
        _userInfo.value = userProfile
        _vipStatus.value = userProfile?.vip ?: "NO"
    }

    /**
     * 从服务端刷新用户信息
     */
    fun refreshUserInfoFromServer() {
        val userId = sharedPreferences.getLong("id", -1L)
        // Zero, or the -1 default for a missing id, means no request is made.
        if (userId <= 0L) return

        viewModelScope.launch {
            try {
                val wrapper = apiService.getUserProfile(userId)
                // Both flows are assigned only after unwrap returns, so any failure on this path
                // leaves the cached state unchanged.
                val profile = wrapper.unwrap()

                _userInfo.value = profile
                _vipStatus.value = profile.vip ?: "NO"

                // Persisting the new profile lets the next view model start from it in
                // loadUserInfo.
                sharedPreferences.edit()
                    .putString("user_info", Gson().toJson(profile))
                    .apply()

                Timber.d("[PROFILE] refresh success userId=%d vip=%s", userId, profile.vip)
            } catch (e: BizException) {
                Timber.w("[PROFILE] refresh failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation from being swallowed by the generic Exception
                // branch below.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[PROFILE] refresh failed (exception)")
            }
        }
    }

    /**
     * 更新VIP状态
     */
    fun updateVipStatus(vipStatus: String) {
        _vipStatus.value = vipStatus
        // This is stored under its own "vip" key, separate from the cached profile JSON.
        sharedPreferences.edit().putString("vip", vipStatus).apply()
    }

    /**
     * 退出登录：
     * 1. 调用服务端登出接口
     * 2. 无论成功失败，都清理本地缓存
     * 其中 onComplete(serverOk) 用来回调服务端是否成功登出。
     */
    fun logoutAndClearUserData(onComplete: ((Boolean) -> Unit)? = null) {
        Timber.d("[LOGOUT] start")
        viewModelScope.launch {
            var serverOk = false
            try {
                apiService.logout().ensureOk()
                // serverOk becomes true only when ensureOk returns without throwing.
                serverOk = true
                Timber.i("[LOGOUT] server logout success")
            } catch (e: BizException) {
                Timber.w("[LOGOUT] server logout failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[LOGOUT] server logout failed (exception)")
            } finally {
                // Because this runs in finally, local data is cleared after success, after any
                // caught failure and after cancellation. onComplete then receives serverOk, which
                // is false in every case but success.
                clearLocalUserData()
                onComplete?.invoke(serverOk)
                Timber.d("[LOGOUT] finished serverOk=%s", serverOk)
            }
        }
    }

    /**
     * 删除所有本地用户数据
     * 包含：SharedPreferences 缓存、内存中的 Flow 状态
     */
    private fun clearLocalUserData() {
        // clear() removes every key in "MyAppPrefs", including the stored id, so
        // refreshUserInfoFromServer returns early afterwards.
        sharedPreferences.edit().clear().apply()
        _userInfo.value = null
        _vipStatus.value = "NO"
    }
}
