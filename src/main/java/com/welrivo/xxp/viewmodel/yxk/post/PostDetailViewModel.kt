/*
 * Backs a post detail screen. On creation it reads postId and userId from saved state and starts
 * two concurrent loads, the post and its comments, which share one counter that drives a single
 * loading flag. Submitting a comment or reply uploads the picked images one at a time through
 * uploadImage, copying each to a temp file first. It then sends the create request, reports
 * through the caller's callbacks and the event flow, reloads the comments and clears the stored
 * draft. Load failures become user-facing text in error, while submit failures go to onError;
 * drafts live in SharedPreferences under one key that comments and replies share.
 */
package com.welrivo.xxp.viewmodel.yxk.post

import dagger.hilt.android.lifecycle.HiltViewModel
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.post.Post
import com.welrivo.xxp.network.post.comment.Comment
import com.welrivo.xxp.network.post.comment.req.CommentCreateReq
import com.welrivo.xxp.network.post.comment.req.ReplyCreateReq
import com.welrivo.xxp.network.post.req.GetPostDetailReq
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import timber.log.Timber

@HiltViewModel
class PostDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val apiService: ApiService,
    application: Application
) : AndroidViewModel(application) {

    /**
     * Read as Number and then converted, so both an Int and a Long argument work; a missing key
     * makes checkNotNull throw, and the view model cannot be created.
     */
    private val postId: Int = checkNotNull(savedStateHandle.get<Number>("postId")).toInt()
    private val userId: Int = checkNotNull(savedStateHandle.get<Number>("userId")).toInt()

    /** 错误反馈（通常是关键加载失败或提交失败） */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * 全局加载态：帖子详情与评论列表的加载与之绑定，通过计数支持多个加载同时进行。
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    /**
     * Counts loads in flight. Only viewModelScope coroutines touch it, and they run on the main
     * dispatcher, so no locking is used. Example: init starts two loads and the count goes 0, 1,
     * 2; the first finish leaves 1 so loading stays true, and the second brings it to 0 so loading
     * turns false.
     */
    private var loadingCount = 0
    private fun beginLoading() { loadingCount++; _loading.value = true }
    /**
     * Clamped at zero so an unmatched endLoading cannot make the count negative; loading is true
     * exactly while the count is above zero.
     */
    private fun endLoading() { loadingCount = max(0, loadingCount - 1); _loading.value = loadingCount > 0 }

    /** 帖子详情 */
    private val _postDetail = MutableStateFlow<Post?>(null)
    val postDetail: StateFlow<Post?> = _postDetail

    /** 评论列表 */
    private val _comments = MutableStateFlow<List<Comment>>(emptyList())
    val comments: StateFlow<List<Comment>> = _comments

    /** 提交评论或回复过程中的发布状态 */
    private val _isPublishing = MutableStateFlow(false)
    val isPublishing: StateFlow<Boolean> = _isPublishing

    /** 上传进度（0.0 ~ 1.0），由图片上传与提交流程更新 */
    private val _uploadProgress = MutableStateFlow(0f)
    val uploadProgress: StateFlow<Float> = _uploadProgress

    /** 事件反馈，示例：评论成功后给出提示 */
    private val _event = MutableStateFlow<String?>(null)
    /**
     * Holds a one-shot message until clearEvent resets it. A StateFlow does not re-emit an equal
     * value, so the same text twice in a row reaches collectors only if it was cleared in between.
     */
    val event: StateFlow<String?> = _event.asStateFlow()

    /**
     * A private preferences file opened by name; within this class only the comment_draft key is
     * read or written.
     */
    private val sharedPreferences: SharedPreferences = application.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    /**
     * Both loads start at construction with the ids from saved state; they run concurrently, and
     * either may finish first.
     */
    init {
        loadPostDetail(postId, userId)
        loadComments(postId)
    }


    /** 拉取帖子详情 */
    fun loadPostDetail(postId: Int, userId: Int) {
        viewModelScope.launch {
            try {
                beginLoading()
                // Only this loader clears a previous error before its request.
                _error.value = null
                val resp = apiService.getPostDetail(GetPostDetailReq(postId, userId))
                val data = resp.unwrap()
                _postDetail.value = data
                Timber.d("成功设置 postDetail: %s", data)
            } catch (e: BizException) {
                _postDetail.value = null
                // Known codes get fixed texts; any other code uses the server message unless it is
                // null or blank, in which case a generic fallback is used.
                _error.value = when (e.code) {
                    BizCodes.UNAUTHORIZED -> "请先登录"
                    BizCodes.NOT_FOUND -> "帖子不存在或已被删除"
                    BizCodes.VIP_REQUIRED -> "需要VIP才能查看此内容"
                    else -> e.message?.takeIf { it.isNotBlank() } ?: "请求失败"
                }
                Timber.w("获取帖子详情业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (ce: CancellationException) {
                // Rethrown so scope cancellation ends the coroutine instead of being shown as a
                // load error; the finally block still decrements the counter.
                throw ce
            } catch (e: Exception) {
                _postDetail.value = null
                _error.value = e.message?.takeIf { it.isNotBlank() } ?: "请求失败，请稍后重试"
                Timber.e(e, "获取帖子详情异常")
            } finally {
                endLoading()
            }
        }
    }

    /** 拉取评论列表 */
    fun loadComments(postId: Int) {
        viewModelScope.launch {
            try {
                beginLoading()
                val listEnvelope = apiService.getComments(postId)
                val list = listEnvelope.unwrap()
                Timber.d("获取评论成功: " + "${list.size} 条评论")
                // The new list replaces the old one wholesale; on failure the old list is kept and
                // only error changes.
                _comments.value = list
            } catch (e: BizException) {
                _error.value = when (e.code) {
                    BizCodes.UNAUTHORIZED -> "请先登录"
                    BizCodes.NOT_FOUND -> "帖子不存在"
                    else -> "获取评论失败: ${e.message}"
                }
                Timber.w("获取评论失败 code=%d msg=%s", e.code, e.message)
            } catch (e: Exception) {
                _error.value = "网络连接异常，请检查网络"
                Timber.e(e, "获取评论异常")
            } finally {
                endLoading()
            }
        }
    }

    /** 提交评论（支持图片上传），提交过程中更新发布状态与上传进度 */
    fun submitComment(
        postId: Int,
        userId: Int,
        commentText: String,
        images: List<Uri>,
        context: Context,
        deviceModel: String = Build.MODEL,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Both flags are reset in finally, so every exit path, including the early return
                // after an image failure, ends with isPublishing false and progress at 0.
                _isPublishing.value = true
                _uploadProgress.value = 0f // 初始进度
                Timber.d("开始提交评论: postId=$postId, userId=$userId, textLength=${commentText.length}, images=${images.size}")
                // 逐张上传，串行上传，每次成功后更新进度
                val imageUrls = mutableListOf<String>()
                // Images upload one after another, and progress counts finished uploads. Example:
                // with 3 images the value goes 0.33, 0.67, 1.0. With no images the loop body never
                // runs, so the division below never sees a zero size.
                images.forEachIndexed { index, uri ->
                    Timber.d("上传图片 $index/${images.size}: $uri")
                    val url = try {
                        uploadImage(uri, context)
                    } catch (e: Exception) {
                        Timber.e(e, "图片上传失败: uri=$uri")
                        onError("图片上传失败: ${e.message}")
                        // The first failing image aborts the whole submission: the remaining
                        // images are not uploaded, no comment request is sent, and onError gets
                        // the exception message.
                        return@launch
                    }
                    imageUrls.add(url)
                    // 更新进度（已完成 index+1 张）
                    _uploadProgress.value = (index + 1).toFloat() / images.size.toFloat()
                    Timber.d("图片 $index 上传成功: $url")
                }
                // URLs are sent as one comma-separated string, so [a, b] becomes "a,b"; with no
                // images the field is null rather than an empty string.
                val joinedImages = imageUrls.takeIf { it.isNotEmpty() }?.joinToString(",")
                Timber.d("图片上传完成，URL: $joinedImages")
                val body = CommentCreateReq(
                    postId = postId,
                    userId = userId,
                    content = commentText,
                    images = joinedImages,
                    deviceModel = deviceModel
                )

                Timber.d("创建评论请求体: $body")
                val resp = apiService.createComment(body)
                resp.ensureOk()
                Timber.d("评论提交接口调用成功")

                // onSuccess runs before the event, the reload and the draft clear. loadComments
                // starts its own coroutine and is not awaited, so the list may still be the old
                // one when onSuccess returns.
                onSuccess()
                _event.value = "评论发布成功"
                Timber.d("评论发布成功: postId=$postId")
                loadComments(postId)
                Timber.d("已触发评论列表刷新")
                // The draft slot is shared by comments and replies, so a successful submit of
                // either clears it.
                clearCommentDraft()
                Timber.d("评论草稿已清空")
                // 确保进度显示 100%，然后重置为 0
                _uploadProgress.value = 1f
                // Progress stays at 1 for 100 ms before dropping to 0; finally sets it to 0 once
                // more.
                delay(100) // 短暂显示 100% 状态
                _uploadProgress.value = 0f
                Timber.d("上传进度已重置")
            } catch (e: BizException) {
                // Codes map to fixed texts that go to onError, not to the error flow, so a failed
                // submit leaves error untouched.
                val msg = when (e.code) {
                    BizCodes.PARAM_INVALID -> "评论内容不能为空"
                    BizCodes.UNAUTHORIZED -> "请先登录"
                    BizCodes.NOT_FOUND -> "帖子不存在"
                    BizCodes.CONFLICT -> "评论过于频繁，请稍后再试"
                    else -> "评论失败: ${e.message}"
                }
                onError(msg)
                Timber.w("评论提交失败 code=%d msg=%s traceId=%s", e.code, e.message, e.traceId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onError("网络连接异常，请检查网络")
                Timber.e(e, "评论提交异常")
            } finally {
                _isPublishing.value = false
                _uploadProgress.value = 0f // 确保进度重置
                Timber.d("提交评论流程结束，状态已重置")
            }
        }
    }
    /** 提交回复（支持图片上传），提交过程中更新发布状态与上传进度 */
    fun submitReplyComment(
        postId: Int,
        commentId: Int,
        userId: Int,
        content: String,
        images: List<Uri>,
        context: Context,
        deviceModel: String = Build.MODEL,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                _isPublishing.value = true
                _uploadProgress.value = 0f // 初始进度
                Timber.d("开始提交回复: commentId=$commentId, textLength=${content.length}, images=${images.size}")
                // 逐张上传，串行上传，每次成功后更新进度
                val imageUrls = mutableListOf<String>()
                images.forEachIndexed { index, uri ->
                    Timber.d("上传回复图片 $index/${images.size}: $uri")
                    val url = try {
                        uploadImage(uri, context)
                    } catch (e: Exception) {
                        Timber.e(e, "回复图片上传失败: uri=$uri")
                        onError("图片上传失败: ${e.message}")
                        return@launch
                    }
                    imageUrls.add(url)
                    // 更新进度（已完成 index+1 张）
                    _uploadProgress.value = (index + 1).toFloat() / images.size.toFloat()
                    Timber.d("回复图片 $index 上传成功: $url")
                }
                // Blank text with images gets placeholder text: one image gives "[图片]" and two or
                // more give "[一组图片]". Blank text with no images is sent as an empty string.
                val finalContent = when {
                    content.isNotBlank() -> content
                    imageUrls.size == 1 -> "[图片]"
                    imageUrls.size > 1 -> "[一组图片]"
                    else -> ""
                }
                Timber.d("最终回复内容: $finalContent")
                // The reply is addressed by commentId alone; postId serves only to reload the list
                // afterwards.
                val body = ReplyCreateReq(
                    commentId = commentId,
                    userId = userId,
                    content = finalContent,
                    images = imageUrls.takeIf { it.isNotEmpty() }?.joinToString(","),
                    deviceModel = deviceModel
                )

                Timber.d("创建回复请求体: $body")
                val resp = apiService.createReplyComment(body)
                resp.ensureOk()
                Timber.d("回复提交接口调用成功")

                onSuccess()
                _event.value = "回复发布成功"
                Timber.d("回复发布成功: commentId=$commentId")
                loadComments(postId)
                Timber.d("已触发评论列表刷新")
                clearCommentDraft()
                Timber.d("回复草稿已清空")
                // 确保进度显示 100%，然后重置为 0
                _uploadProgress.value = 1f
                delay(100) // 短暂显示 100% 状态
                _uploadProgress.value = 0f
            } catch (e: BizException) {
                val msg = when (e.code) {
                    BizCodes.PARAM_INVALID -> "回复内容不能为空"
                    BizCodes.UNAUTHORIZED -> "请先登录"
                    BizCodes.NOT_FOUND -> "评论不存在"
                    BizCodes.CONFLICT -> "回复过于频繁，请稍后再试"
                    else -> "回复失败: ${e.message}"
                }
                onError(msg)
                Timber.w("回复提交失败 code=%d msg=%s traceId=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                onError("网络连接异常，请检查网络")
                Timber.e(e, "回复提交异常")
            } finally {
                _isPublishing.value = false
                _uploadProgress.value = 0f // 确保进度重置
                Timber.d("提交回复流程结束，状态已重置")
            }
        }
    }

    /** 上传图片获取 URL（内部调用，不触发 loading） */
    private suspend fun uploadImage(uri: Uri, context: Context): String {
        // A content Uri is not a file path, so the image is first copied into a local temp file
        // that can back the request body.
        val file = uri.toFile(context)
        val body = file.asRequestBody("image/*".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData(
            "image",
            "upload_${System.currentTimeMillis()}.jpg",
            body
        )
        // The temp copy goes once the upload has ended, whether or not it succeeded.
        val resp = try { apiService.uploadImage(part) } finally { file.delete() }
        // The response data is returned as the image URL; anything thrown here reaches the
        // per-image catch in the submit methods.
        return resp.unwrap()
    }

    /**
     * Runs on the IO dispatcher because it reads the source stream and writes to disk.
     */
    private suspend fun Uri.toFile(context: Context): File = withContext(Dispatchers.IO) {
        val contentResolver = context.contentResolver
        val tempFile = createTempFile(suffix = ".jpg")
        // openInputStream may return null, which becomes an exception so the caller's
        // image-failure path handles it; use closes both streams even if copying fails.
        contentResolver.openInputStream(this@toFile)?.use { input ->
            tempFile.outputStream().use { output -> input.copyTo(output) }
        } ?: throw Exception("无法读取图片")
        tempFile
    }

    /**
     * edit with its default arguments applies the change asynchronously rather than committing it
     * synchronously.
     */
    fun saveCommentDraft(draft: String) {
        sharedPreferences.edit {
            putString("comment_draft", draft)
        }
    }

    /**
     * Returns an empty string when no draft has been saved.
     */
    fun loadCommentDraft(): String {
        return sharedPreferences.getString("comment_draft", "") ?: ""
    }

    fun clearCommentDraft() {
        sharedPreferences.edit {
            remove("comment_draft")
        }
    }

    /**
     * The screen calls these after showing a message, so the same text can be delivered again
     * later.
     */
    fun clearError() { _error.value = null }
    fun clearEvent() { _event.value = null }
}
