/*
 * Backs a profile-editing screen: it loads a province list once at construction, fetches a user's
 * profile into an observable state flow, and sends edits to the server. Each network call runs in
 * viewModelScope, so it is cancelled when the view model is cleared. After a successful update,
 * the edited fields are merged into the login record cached in SharedPreferences, and only then
 * does the success callback run. Business errors become user-facing messages chosen by code, other
 * exceptions fall back to their own message or a fixed text, and cancellation is always rethrown.
 */
package com.welrivo.xxp.viewmodel.profile

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.App
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.profile.EditProfileRequest
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.network.reponse.UserProfileResponse
import com.welrivo.xxp.network.user.req.UpdateProfileReq
import com.welrivo.xxp.utils.loadProvinceCityData
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

// 统一错误码常量：避免魔法数字
private object ProfileErrorCode {
    const val FORMAT_ERROR = 1001001
    const val PROFILE_INCOMPLETE = 1001002
    /**
     * The three session and token codes from here down all produce the same re-login message in
     * updateUserProfile.
     */
    const val SESSION_INVALID = 1002001
    const val TOKEN_REFRESH_FAIL = 1002102
    const val TOKEN_REFRESH_EXPIRED = 1002103
}

@HiltViewModel
class EditProfileViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Null until the first successful fetch; a failed fetch keeps whatever value was already
     * there.
     */
    private val _userProfile = MutableStateFlow<UserProfileResponse?>(null)
    val userProfile: StateFlow<UserProfileResponse?> = _userProfile

    /**
     * Holds only the province names, which are the map's keys in whatever iteration order
     * loadProvinceCityData's map gives.
     */
    private val _provinceData = MutableStateFlow<List<String>>(emptyList())
    val provinceData = _provinceData.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Runs synchronously on the thread that constructs the view model, so the province list is
     * filled before any fetch can start.
     */
    init {
        loadProvinceData()
    }

    fun fetchUserProfile(userId: Long) {
        viewModelScope.launch {
            try {
                val resp = apiService.getUserProfile(userId).unwrap()
                _userProfile.value = resp
                Timber.d("[EDIT_PROFILE] fetch success userId=%d", userId)
            } catch (e: BizException) {
                Timber.w("[EDIT_PROFILE] fetch failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                Timber.e(e, "[EDIT_PROFILE] fetch failed (exception)")
            }
        }
    }

    private fun loadProvinceData() {
        val provinceMap = loadProvinceCityData(context)
        _provinceData.value = provinceMap.keys.toList()
    }

    fun updateUserProfile(
        request: EditProfileRequest,
        userId: Long,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // The response is only checked by ensureOk and its body is never read, so the
                // local cache is built from the request rather than from the server's reply.
                apiService.updateUserProfile(
                    UpdateProfileReq(
                        id = userId,
                        name = request.name,
                        email = request.email,
                        note = request.note,
                        year = request.year,
                        sex = request.sex,
                        region = request.region
                    )
                ).ensureOk()
                // The cache is rewritten before onSuccess, so a callback that reads user_info
                // already sees the edits.
                updateLocalUserInfo(request)
                onSuccess()
                Timber.i("[PROFILE] update success userId=%d", userId)
            } catch (e: BizException) {
                Timber.w("[PROFILE] update failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // For example, TOKEN_REFRESH_EXPIRED gives the fixed re-login text whatever the
                // server says, while FORMAT_ERROR with a blank message falls back to the fixed
                // format text.
                val msg = when (e.code) {
                    ProfileErrorCode.SESSION_INVALID, ProfileErrorCode.TOKEN_REFRESH_FAIL, ProfileErrorCode.TOKEN_REFRESH_EXPIRED -> "登录已失效，请重新登录"
                    ProfileErrorCode.PROFILE_INCOMPLETE -> "资料提交不完整"
                    ProfileErrorCode.FORMAT_ERROR -> e.message?.takeIf { it.isNotBlank() } ?: "资料格式不正确"
                    else -> e.message?.takeIf { it.isNotBlank() } ?: "更新失败"
                }
                onError(msg)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                Timber.e(e, "[PROFILE] update failed (exception)")
                // The exception's own message is shown when it is non-blank; otherwise the fixed
                // network text is used.
                onError(e.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试")
            }
        }
    }

    /**
     * If no cached record exists, nothing is written and only an error is logged, but the caller
     * still gets onSuccess.
     */
    private fun updateLocalUserInfo(request: EditProfileRequest) {
        val sharedPreferences = App.instance.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val userInfoJson = sharedPreferences.getString("user_info", null)

        val currentUserInfo = userInfoJson?.let { Gson().fromJson(it, LoginResponse::class.java) }

        // A request field replaces the cached one only when it is non-null. For example, if
        // request.name is null and the cached name is "Ann", "Ann" is kept, while a request.name
        // of "Bo" overwrites it.
        if (currentUserInfo != null) {
            // Missing text fields are stored as empty strings
            val updatedUserInfo = currentUserInfo.copy(
                token = currentUserInfo.token ?: "",
                key = currentUserInfo.key ?: "",
                accessToken = currentUserInfo.accessToken ?: "",
                refreshToken = currentUserInfo.refreshToken ?: "",
                avatar = currentUserInfo.avatar ?: "",
                name = request.name ?: currentUserInfo.name ?: "",
                registerTime = currentUserInfo.registerTime ?: "",
                lastLoginTime = currentUserInfo.lastLoginTime ?: "",
                lastLoginIp = currentUserInfo.lastLoginIp ?: "",
                note = request.note ?: currentUserInfo.note ?: "",
                year = request.year ?: currentUserInfo.year ?: "",
                sex = request.sex ?: currentUserInfo.sex ?: "",
                region = request.region ?: currentUserInfo.region ?: "",
                userType = currentUserInfo.userType ?: "",
                enable = currentUserInfo.enable ?: "",
                message = currentUserInfo.message ?: "",
                email = request.email ?: currentUserInfo.email ?: ""
            )
            val editor = sharedPreferences.edit()
            editor.putString("user_info", Gson().toJson(updatedUserInfo))
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so this coroutine does not block on I/O.
            editor.apply()
            Log.d("ProfileUpdate", "已更新本地 user_info")
        } else {
            Log.e("ProfileUpdate", "未找到本地存储的用户信息")
        }
    }
}
