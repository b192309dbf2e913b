/*
 * Publishes a post from a title, body and a list of image URIs. Each URI is first copied into a
 * temp file and uploaded one by one to get a URL. Then the post is created to obtain a postId, and
 * every URL is bound to that postId with concurrent requests. Two StateFlows show the loading
 * state and how many images are uploaded. Every failure path ends in the onError callback, and
 * success ends in onSuccess.
 */
package com.welrivo.xxp.viewmodel.yxk.post

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.post.req.CreatePostImageReq
import com.welrivo.xxp.network.post.req.CreatePostReq
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber

/**
 * 发帖编辑页 ViewModel。
 *
 * - 本地校验（标题/内容非空）；
 * - 图片上传（ApiService.uploadImage）；
 * - A→B 顺序调用：先 createPost 拿 postId，再并发 createPostImage。
 */
@HiltViewModel
class PostEditorViewModel @Inject constructor(
    private val apiService: ApiService,
) : ViewModel() {

    /**
     * Set to true only after local validation passes. The finally block sets it back to false on
     * success, failure and cancellation.
     */
    private val _isPublishing = MutableStateFlow(false)
    val isPublishing: StateFlow<Boolean> = _isPublishing

    /**
     * Counts the images uploaded so far, not a percentage. With three images it reads 1, 2 and
     * then 3. It is reset to 0 at the start of each publish but not after a failure.
     */
    private val _uploadProgress = MutableStateFlow(0)
    val uploadProgress: StateFlow<Int> = _uploadProgress

    /**
     * 一键发布：上传图片 + createPost + createPostImage 三步串起来。
     *
     * 设计要点：
     * 1. **本地校验**在最前面做（标题/内容非空），失败直接走 [onError]，不发网络请求；
     * 2. **图片上传失败立即终止**——任一张传不上去都拿不到 url，
     *    不会把一半图片发出去一半留缺；
     * 3. **createPost 拿到 postId 后**用 coroutineScope 并发补 createPostImage，
     *    上传进度由 UI 通过 [uploadProgress] 展示；
     * 4. 用 `unwrap` / `ensureOk` 把业务码翻译成 [BizException]，
     *    `code + msg + traceId` 通过 Timber 记录；
     * 5. 通过 `_isPublishing` 给 UI 看的 Loading，`finally` 必复位。
     */
    fun publishPost(
        schoolId: Int,
        userId: Int,
        title: String,
        content: String,
        deviceModel: String,
        imageUris: List<Uri>,
        context: Context,
        onSuccess: (postId: Int) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // The outer catch turns this into onError("发布失败（400001）：标题不能为空"), so no request is
                // ever sent for a blank title or body.
                if (title.isBlank()) throw BizException(400001, "标题不能为空", "client")
                if (content.isBlank()) throw BizException(400001, "内容不能为空", "client")

                _isPublishing.value = true
                _uploadProgress.value = 0

                val uploadedUrls = ArrayList<String>()
                // Uploads run in order, one at a time. The first exception leaves the loop, so
                // later images are never uploaded and createPost is never called.
                imageUris.forEachIndexed { idx, uri ->
                    try {
                        val url = uploadImage(uri, context)
                        uploadedUrls.add(url)
                        _uploadProgress.value = idx + 1
                    } catch (e: BizException) {
                        // 业务异常 → 记录后原样抛给上层
                        Timber.w("图片上传业务失败 idx=%d uri=%s code=%d msg=%s trace=%s", idx, uri, e.code, e.message, e.traceId)
                        throw e
                    } catch (e: Exception) {
                        // 网络/IO 异常 → 归一为客户端错误码
                        Timber.e(e, "图片上传异常 idx=%d uri=%s", idx, uri)
                        // idx is 0-based, so the message uses idx + 1. A failure at idx 1 reports
                        // "第 2 张图片上传失败".
                        throw BizException(400002, "第 ${idx + 1} 张图片上传失败", "client")
                    }
                }

                // Step 1: 创建帖子拿 postId
                val postId = apiService.createPost(
                    CreatePostReq(schoolId, userId, title, content, deviceModel)
                ).unwrap().postId

                // Step 2: 绑定每张图的 url ↔ postId。
                // 并发发起；任一失败都要清晰知道是哪一张，所以用 async 各自收 Deferred，
                // 再用 awaitAll 等齐，把第一次失败的 BizException 向上抛。
                coroutineScope {
                    // Starts one async per uploaded URL. Inside coroutineScope, the first failing
                    // child cancels its siblings, and that exception comes out of awaitAll to the
                    // outer catch. By then the post already exists on the server. With no images,
                    // the list is empty and the step finishes at once.
                    uploadedUrls.map { url ->
                        async {
                            try {
                                val resp = apiService.createPostImage(
                                    CreatePostImageReq(postId, url)
                                )
                                resp.ensureOk()
                            } catch (e: BizException) {
                                Timber.w("图片绑定业务失败 postId=%d url=%s code=%d msg=%s trace=%s", postId, url, e.code, e.message, e.traceId)
                                throw e
                            } catch (e: Exception) {
                                Timber.e(e, "图片绑定异常 postId=%d url=%s", postId, url)
                                throw BizException(400003, "图片绑定失败", "client")
                            }
                        }
                    }.awaitAll()
                }

                onSuccess(postId)
            } catch (e: BizException) {
                Timber.w("发布帖子业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                onError("发布失败（${e.code}）：${e.message}")
            } catch (e: kotlinx.coroutines.CancellationException) {
                // This catch is placed before the generic Exception catch so that cancellation,
                // such as the ViewModel being cleared, goes on up instead of being reported
                // through onError.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "发布帖子异常")
                onError(e.message ?: "发布失败")
            } finally {
                _isPublishing.value = false
            }
        }
    }

    /**
     * Sends a multipart request with the form field "image". The file name is always a timestamped
     * .jpg, whatever the source format. It returns the URL string unwrapped from the response, and
     * it throws BizException on a failing business code.
     */
    private suspend fun uploadImage(uri: Uri, context: Context): String {
        val file: java.io.File = uri.toFile(context)

        // 将文件包装为 multipart/form-data 结构
        val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData(
            name = "image",                                    // 对应后端约束的表单字段名
            filename = "upload_${System.currentTimeMillis()}.jpg",
            body = requestFile
        )
        // 上传图片并返回服务器返回的 url
        return apiService.uploadImage(part).unwrap()
    }
}

/**
 * Copies the content behind the URI into a new .jpg temp file on the IO dispatcher. If
 * openInputStream returns null, a plain Exception is thrown, which the upload loop in publishPost
 * turns into error code 400002.
 */
private suspend fun Uri.toFile(context: Context): File = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    val file = createTempFile(suffix = ".jpg")
    resolver.openInputStream(this@toFile)?.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
    } ?: throw Exception("无法读取图片")
    file
}
