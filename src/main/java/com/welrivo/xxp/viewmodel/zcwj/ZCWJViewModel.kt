/*
 * Fetches the policy file list once at construction and exposes the list, a loading flag and an
 * error message as StateFlows. loadFiles can be called again to refresh. Each call clears the
 * error and sets loading, and a success replaces the whole list. On failure the previous list
 * stays and only the error changes.
 */
package com.welrivo.xxp.viewmodel.zcwj

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.home.FileItem
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/** 政策文件列表（zcwj/files），进入页面即加载。 */
@HiltViewModel
class ZCWJViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val _files = MutableStateFlow<List<FileItem>>(emptyList())
    val files: StateFlow<List<FileItem>> = _files

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * Property initializers and init run in declaration order, so the flows above must stay
     * declared before this block that already writes to them.
     */
    init {
        loadFiles()
    }

    fun loadFiles() {
        viewModelScope.launch {
            // Set before the request and cleared in finally, so loading returns to false after
            // success, failure or cancellation.
            _isLoading.value = true
            _errorMessage.value = null
            try {
                val list = apiService.fetchFileData().unwrap()
                _files.value = list
                Timber.d("[ZCWJ] fetch success size=%d", list.size)
            } catch (e: BizException) {
                Timber.w("[ZCWJ] fetch failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                _errorMessage.value = e.message.ifBlank { "加载文件失败" }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[ZCWJ] fetch failed (exception)")
                _errorMessage.value = "网络错误：请稍后重试"
            } finally {
                _isLoading.value = false
            }
        }
    }
}
