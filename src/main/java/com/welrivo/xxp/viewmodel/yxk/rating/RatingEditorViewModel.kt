/*
 * Holds a school rating form's state for Compose screens and submits it. The state is five
 * per-dimension scores, the image Uris chosen by the UI and a submitting flag. submitRating first
 * uploads each selected image through uploadImage and collects the returned URLs in uploadedUrls.
 * It then builds one CreateSchoolRatingReq from the current scores and those URLs and posts it.
 * Failed uploads are logged and dropped, so the rating still goes out with fewer images, and the
 * caller learns the outcome only through the onSuccess and onError callbacks.
 */
package com.welrivo.xxp.viewmodel.yxk.rating

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.yxk.req.CreateSchoolRatingReq
import com.welrivo.xxp.utils.copyUriToTempFile
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber

@HiltViewModel
class RatingEditorViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    // 各维度评分
    val teachingRating: MutableState<Int> = mutableStateOf(0)
    val accommodationRating: MutableState<Int> = mutableStateOf(0)
    val diningRating: MutableState<Int> = mutableStateOf(0)
    val environmentRating: MutableState<Int> = mutableStateOf(0)
    val genderRatioRating: MutableState<Int> = mutableStateOf(0)

    // 提交中状态
    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    // 由 UI 设置
    val selectedImages: SnapshotStateList<Uri> = mutableStateListOf<Uri>()

    // 上传后的 URL
    val uploadedUrls: SnapshotStateList<String> = mutableStateListOf<String>()

    /**
     * Replaces the whole selection rather than appending, so passing the same list twice leaves no
     * duplicates.
     */
    fun setSelectedImages(list: List<Uri>) {
        selectedImages.clear(); selectedImages.addAll(list)
    }

    fun removeSelectedImage(uri: Uri) {
        selectedImages.remove(uri)
    }

    /**
     * Returns the uploaded image URL, or null when the temp file copy returns null, when unwrap
     * throws a BizException or when anything else throws, each case logged at its own level.
     */
    private suspend fun uploadImage(uri: Uri, context: Context): String? {
        return try {
            val file = copyUriToTempFile(context, uri) // 把 content Uri 拷贝成临时 file
            if (file == null) {
                Timber.w("uploadImage failed: copyUriToTempFile return null")
                return null
            }
            val rb = file.asRequestBody("image/*".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("image", file.name, rb)
            val resp = api.uploadRatingImage(part)
            val url = resp.unwrap().imageUrl
            Timber.d("uploadImage success url=%s", url)
            url
        } catch (e: BizException) {
            Timber.w("uploadImage biz fail code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            null
        } catch (e: Exception) {
            Timber.e(e, "uploadImage exception")
            null
        }
    }


    /**
     * 提交评分
     */
    fun submitRating(
        schoolId: Int,
        userId: Int,
        deviceModel: String,
        context: Context,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ): Job = viewModelScope.launch {
        // Set before the try so the finally block resets it on every exit, including a rethrown
        // cancellation.
        _isSubmitting.value = true
        try {
            // 1) 顺序上传
            uploadedUrls.clear()
            // Uploads run one at a time in selection order, and uploadedUrls was cleared first so
            // a retry does not pile up old URLs; three images with the second failing yield two
            // URLs in order.
            for (u in selectedImages) {
                val url = uploadImage(u, context)
                if (url != null) uploadedUrls.add(url)
            }

            // 2) 构造请求
            val req = CreateSchoolRatingReq(
                schoolId = schoolId,
                userId = userId,
                teachingRating = teachingRating.value,
                accommodationRating = accommodationRating.value,
                diningRating = diningRating.value,
                environmentRating = environmentRating.value,
                genderRatioRating = genderRatioRating.value,
                deviceModel = deviceModel,
                images = uploadedUrls.toList()
            )
            // 3) 提交
            api.createSchoolRating(req).ensureOk()
            // Reached only if ensureOk does not throw; a BizException goes to onError with its
            // message, or the fallback text when the message is null.
            onSuccess()
        } catch (e: BizException) {
            Timber.w("submitRating biz fail code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            onError(e.message ?: "提交失败")
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Rethrown ahead of the generic Exception catch so cancelling the returned Job
            // propagates instead of being reported through onError.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "submitRating exception")
            onError("网络错误：请稍后重试")
        } finally {
            _isSubmitting.value = false
        }
    }

}
