/*
 * Holds a user's profile and avatar-upload state for the UI as read-only StateFlows backed by
 * private mutable flows. fetchUserProfile loads the profile from ApiService, raising a loading
 * flag and turning failures into a display message. uploadAvatar sends a multipart image, patches
 * the cached profile and a per-user SharedPreferences entry with the returned URL, then starts a
 * fresh fetch. Both run in viewModelScope, so their work is cancelled with the ViewModel.
 * updateUserInfoAvatar rewrites the avatar inside the stored login record in the same "MyAppPrefs"
 * file.
 */
package com.welrivo.xxp.viewmodel.profile

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.App
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.network.reponse.UserProfileResponse
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

@HiltViewModel
class UserProfileViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Stays null until the first successful fetch; uploadAvatar patches it only when it is already
     * non-null.
     */
    private val _userProfile = MutableStateFlow<UserProfileResponse?>(null)
    val userProfile: StateFlow<UserProfileResponse?> = _userProfile.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Goes from Idle to Loading to Success or Error on each upload and is not set back to Idle
     * here, so a new upload starts from the previous outcome.
     */
    private val _uploadStatus = MutableStateFlow<UploadStatus>(UploadStatus.Idle)
    val uploadStatus: StateFlow<UploadStatus> = _uploadStatus.asStateFlow()

    /**
     * Lazy, so the preferences file is opened on the first avatar write rather than at
     * construction.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    }

    fun fetchUserProfile(userId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            // Clearing the old error before the request keeps a stale message from showing beside
            // fresh data.
            _errorMessage.value = null
            try {
                // unwrap yields the response body, and a failed call reaches the catches below
                // either as a BizException or as another exception.
                val resp = apiService.getUserProfile(userId).unwrap()
                _userProfile.value = resp
                Timber.d("[PROFILE] fetch success userId=%d vip=%s", userId, resp.vip)
            } catch (e: com.welrivo.xxp.network.base.BizException) {
                Timber.w("[PROFILE] fetch failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // All three auth codes share one re-login message. Other codes show the server
                // message unless it is null or blank; for example, an unknown code with a blank
                // message gives "加载失败".
                val friendlyMsg = when (e.code) {
                    BizCodes.UNAUTHORIZED, BizCodes.TOKEN_INVALID, BizCodes.TOKEN_EXPIRED -> "登录已失效，请重新登录"
                    BizCodes.NOT_FOUND -> "用户不存在"
                    else -> e.message.takeIf { !it.isNullOrBlank() } ?: "加载失败"
                }
                _errorMessage.value = friendlyMsg
            } catch (e: kotlinx.coroutines.CancellationException) {
                // 作用域销毁时的正常取消，不按异常处理
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[PROFILE] fetch failed (exception)")
                // A blank or null exception message falls back to the generic network text.
                _errorMessage.value = e.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试"
            } finally {
                // Runs in finally, so the flag drops on success, on error and on cancellation
                // alike.
                _isLoading.value = false
            }
        }
    }

    fun uploadAvatar(userId: Long, file: MultipartBody.Part) {
        viewModelScope.launch {
            _uploadStatus.value = UploadStatus.Loading
            try {
                // The user id travels as its own plain-text multipart part next to the file part.
                val userIdPart = userId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val resp = apiService.uploadAvatar(file, userIdPart).unwrap()
                // A null URL becomes "", so the blank check reports Error for both cases and
                // leaves the profile untouched.
                val newAvatarUrl = resp.avatarUrl ?: ""
                if (newAvatarUrl.isBlank()) {
                    _uploadStatus.value = UploadStatus.Error("头像上传成功但返回地址为空")
                    return@launch
                }
                // copy replaces only the avatar field.
                _userProfile.value = _userProfile.value?.copy(avatar = newAvatarUrl)
                updateLocalUserAvatar(userId, newAvatarUrl)
                _uploadStatus.value = UploadStatus.Success(newAvatarUrl)
                // fetchUserProfile only launches a coroutine and returns, so runCatching sees only
                // a failure to launch. Errors inside the fetch show up through errorMessage
                // instead.
                runCatching { fetchUserProfile(userId) }
                    .onFailure { Timber.e(it, "[AVATAR] fetch profile after upload failed") }
            } catch (e: com.welrivo.xxp.network.base.BizException) {
                val friendly = when (e.code) {
                    // Only PARAM_INVALID and the fallback branch prefer the server text; the other
                    // codes always show fixed messages.
                    BizCodes.PARAM_INVALID -> e.message.takeIf { !it.isNullOrBlank() } ?: "上传参数不合法"
                    BizCodes.PARAM_MISSING -> "上传参数缺失"
                    BizCodes.UNAUTHORIZED, BizCodes.TOKEN_INVALID, BizCodes.TOKEN_EXPIRED -> "登录已失效，请重新登录"
                    BizCodes.THIRD_PARTY_ERROR -> "存储服务异常，请稍后重试"
                    BizCodes.INTERNAL_ERROR -> "服务器异常，请稍后再试"
                    else -> e.message.takeIf { !it.isNullOrBlank() } ?: "上传失败"
                }
                _uploadStatus.value = UploadStatus.Error(friendly)
            } catch (e: Exception) {
                Timber.e(e, "[AVATAR] upload failed (exception)")
                _uploadStatus.value = UploadStatus.Error(e.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试")
            }
        }
    }

    private fun updateLocalUserAvatar(userId: Long, newAvatarUrl: String) {
        // The key carries the user id, e.g. user 42 is stored under "user_avatar_42", so accounts
        // do not overwrite each other's avatars.
        sharedPreferences.edit {
            putString("user_avatar_$userId", newAvatarUrl)
        }
    }

    private fun updateUserInfoAvatar(newAvatarUrl: String) {
        // Opens the preferences through App.instance instead of the injected context, but uses the
        // same file name.
        val sharedPreferences = App.instance.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val userInfoJson = sharedPreferences.getString("user_info", null)
        val userInfo = if (userInfoJson != null) {
            Gson().fromJson(userInfoJson, LoginResponse::class.java)
        } else {
            null
        }

        if (userInfo != null) {
            // Null string fields become "" in the rewritten record. An empty newAvatarUrl keeps
            // the stored avatar, e.g. "" with a stored "a.png" keeps "a.png".
            val updatedUserInfo = userInfo.copy(
                token = userInfo.token ?: "",
                id = userInfo.id,
                key = userInfo.key ?: "",
                avatar = newAvatarUrl.ifEmpty { userInfo.avatar ?: "" },
                name = userInfo.name ?: "",
                registerTime = userInfo.registerTime ?: "",
                lastLoginTime = userInfo.lastLoginTime ?: "",
                lastLoginIp = userInfo.lastLoginIp ?: "",
                note = userInfo.note ?: "",
                year = userInfo.year ?: "",
                sex = userInfo.sex ?: "",
                region = userInfo.region ?: "",
                userType = userInfo.userType ?: "",
                openid = userInfo.openid,
                enable = userInfo.enable ?: "",
                vip = userInfo.vip,
                vipType = userInfo.vipType,
                vipExpirationTime = userInfo.vipExpirationTime,
                vipKey = userInfo.vipKey,
                message = userInfo.message ?: "",
                email = userInfo.email ?: "",
                oneClickUser = userInfo.oneClickUser
            )
            // With its default arguments, core-ktx edit applies asynchronously, so the write may
            // land after this method returns.
            sharedPreferences.edit {
                putString("user_info", Gson().toJson(updatedUserInfo))
            }
            Log.d("AvatarUpdate", "更新后的 user_info: avatar=${updatedUserInfo.avatar}")
        } else {
            Log.e("AvatarUpdate", "未找到本地存储的用户信息")
        }
    }

    /**
     * Sealed, so a when expression over an upload status must cover all four states.
     */
    sealed class UploadStatus {
        object Idle : UploadStatus()
        object Loading : UploadStatus()
        data class Success(val avatarUrl: String) : UploadStatus()
        data class Error(val message: String) : UploadStatus()
    }
}
